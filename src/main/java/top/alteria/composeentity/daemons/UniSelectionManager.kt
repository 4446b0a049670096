/*
 * Tracks a set of selected items of any type, compared by equality. Selection mode just means the
 * set is non-empty, so removing the last item ends it, and toggling the same item twice leaves it
 * unselected.
 */
package top.alteria.composeentity.daemons

class UniSelectionManager() {

    private val selected = mutableSetOf<Any>()

    val isSelectionMode: Boolean
        get() = selected.isNotEmpty()

    /**
     * Each read returns a new list copied from the set, in insertion order.
     */
    var selectedUtilitiesList: List<Any> = emptyList()
        get() = selected.toList()

    fun isSelected(utility: Any): Boolean = utility in selected

    fun toggleSelection(utility: Any) {
        if (isSelected(utility)) {
            selected.remove(utility)
        } else {
            selected.add(utility)
        }
    }

    fun enterSelectionMode(utility: Any) {
        clearSelection()
        toggleSelection(utility)
    }

    fun clearSelection() {
        selected.clear()
    }

    /**
     * mutableSetOf keeps insertion order, so this is the earliest item still selected, or null
     * when the set is empty.
     */
    val firstSelection: Any?
        get() = selected.firstOrNull()


    // Replaces selection with a single item
    fun putSingleEdit(item: Any) {
        clearSelection()
        selected += item
    }


}
