package top.alteria.composeentity.daemons

import android.util.Log

/**
 * This is an generic data structure representing a LIFO (Last In, First Out) CustomStack.
 * It supports operations to push, pop, and peek elements, and to check if the CustomStack is empty or clear it.
 *
 * @param T The type of elements in the CustomStack.
 */
class CustomStack<T> {

    init {
        // Runs on every construction, so each new instance is logged under this tag.
        Log.d("TURN_SCREEN", "I'm created")
    }

    /**
     * The underlying list to hold the CustomStack elements.
     */
    private val elements: MutableList<T> = mutableListOf()

    /**
     * Pushes an item onto the CustomStack.
     *
     * @param item The item to be pushed onto the CustomStack.
     * @param dublicatesControl If true, an item of the same class as the top item replaces the top item.
     */
    fun push(item: T, dublicatesControl: Boolean = false) {
        // Without dublicatesControl every item is appended, duplicates included.
        if (dublicatesControl) {
            if (size() > 0) {
                var curr = peek()
                if (curr != null) {
                    // Only runtime classes are compared, not equality. A different instance of the
                    // top's class replaces the top, so a stack of size 3 stays at 3. The !! throws
                    // if item is null.
                    if (curr::class.java == item!!::class.java) {
                        elements[elements.size - 1] = item
                        Log.d("SELF_NAVIGATOR", "UPDATED Item: $item size= ${size()}")
                    } else {
                        elements.add(item)
                        Log.d("SELF_NAVIGATOR", "PUSHED Item: $item size= ${size()}")
                    }
                }
            } else {
                elements.add(item)
                Log.d("SELF_NAVIGATOR", "PUSHED Item: $item size= ${size()}")
            }
        } else {
            elements.add(item)
        }
    }


    /**
     * Pops the top item from the CustomStack and returns it.
     *
     * @return The top item from the CustomStack, or null if the CustomStack is empty.
     */
    fun pop(): T? {
        if (elements.isEmpty()) {
            Log.d("SELF_NAVIGATOR", "I'm empty")
        } else {
            // The logged size is the one after removal, e.g. 2 when popping from a stack of 3.
            Log.d(
                "SELF_NAVIGATOR",
                "POPed Item:${elements[size() - 1]} size= ${size() - 1}"
            )
        }
        Log.d("TURN_SCREEN", "Stack POP")
        // An empty stack yields null instead of throwing. When T is nullable, a popped null item
        // looks the same as an empty stack.
        return if (elements.isEmpty()) null else elements.removeAt(elements.size - 1)
    }


    /**
     * Returns the top item from the CustomStack without removing it.
     *
     * @return The top item from the CustomStack, or null if the CustomStack is empty.
     */
    fun peek(): T? {
        return elements.lastOrNull()
    }

    /**
     * Checks if the CustomStack is empty.
     *
     * @return `true` if the CustomStack is empty, `false` otherwise.
     */
    fun isEmpty(): Boolean {
        return elements.isEmpty()
    }

    /**
     * Gets the size of CustomStack
     *
     * @return The size of the CustomStack
     */
    fun size(): Int {
        return elements.size
    }

    /**
     * Clears the CustomStack
     *
     */
    fun clear() {
        Log.d("TURN_SCREEN", "Stack was clear")
        elements.clear()
    }
}
