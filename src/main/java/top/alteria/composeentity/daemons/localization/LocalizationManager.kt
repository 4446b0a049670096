package top.alteria.composeentity.daemons.localization

import android.util.Log
import java.util.Locale

/**
 * Lookup order: the language's custom dictionary, else its built-in one, then the default
 * language's built-in dictionary, then the key itself.
 */
object LocalizationManager {
    // Поточна мова (автоматично визначається або через сетап)
    var currentLanguageCode: String = Locale.getDefault().language

    // Мова для fallback (якщо в поточній немає ключа)
    private var defaultLanguageCode: String = "en"

    // Структура: Код -> Словник
    private val customTranslations = mutableMapOf<String, Map<String, String>>()

    // Вбудовані словники мов
    private val defaultTranslations = mapOf(
        "en" to DefaultLocalization.english,
        "uk" to DefaultLocalization.ukrainian,
        "es" to DefaultLocalization.spanish,
        "hi" to DefaultLocalization.hindi
    )

    // 1. Додати повністю нову мову
    fun addLocalization(languageCode: String, translations: Map<String, String>) {
        // Replaces the whole dictionary; built-in entries for this code are no longer consulted,
        // so keys absent here go straight to the fallback.
        customTranslations[languageCode] = translations
    }

    // 2. Оновити існуючу мову (зливає дані)
    fun updateLocalization(languageCode: String, translations: Map<String, String>) {
        val existing = customTranslations[languageCode]
            ?: defaultTranslations[languageCode]
            ?: emptyMap()

        // The added map wins on shared keys; the first update of a built-in code starts from that
        // built-in dictionary.
        customTranslations[languageCode] = existing + translations
    }

    // 3. Встановити мову за замовчуванням для fallback
    fun setDefaultLanguage(languageCode: String) {
        // Перевіряємо чи існує така мова перед встановленням
        if (defaultTranslations.containsKey(languageCode) || customTranslations.containsKey(languageCode)) {
            // Unknown codes are ignored and the previous default stays.
            defaultLanguageCode = languageCode
        }
    }

    // --- ГОЛОВНА ЛОГІКА ---
    fun getTranslation(key: String, languageCode: String = currentLanguageCode): String {
        Log.d("LOCALIZATION_STUFF", "languageCode= [" + languageCode + "]")

        // 1. Шукаємо в поточній
        val translations = customTranslations[languageCode] ?: defaultTranslations[languageCode]
        Log.d("LOCALIZATION_STUFF", "translations= [" + translations + "]")
        val translated = translations?.get(key)
        Log.d("LOCALIZATION_STUFF", "translated= [" + translated + "]")
        if (translated != null) return translated

        // 2. Якщо в поточній не знайшли, беремо настройки fallback мови
        val fallbackTranslations =
            defaultTranslations[defaultLanguageCode]
        // Only built-in dictionaries are read here, so a custom-only default language gives no
        // fallback value.
        val fallbackValue = fallbackTranslations?.get(key)
        if (fallbackValue != null) return fallbackValue

        // 3. Якщо нічого не знайшли - повертаємо сам ключ
        return key
    }
}
