package top.alteria.composeentity.daemons

/**
 * Chooses whether a button shows its icon, its text or both.
 */
enum class ButtonDisplayMode {
    IconOnly,       // Только иконка
    TextOnly,       // Только текст
    IconAndText,    // Иконка и текст
}
