package enums

import java.io.Serializable

internal class EnumEntriesList<T : Enum<T>>(private val entries: Array<T>) : AbstractList<T>(), EnumEntries<T>, Serializable {
    /**
     * Returns the size of this collection.
     */
    override val size: Int get() = entries.size

    override fun contains(element: T): Boolean {
        // Looks up by ordinal instead of scanning; an ordinal past the end gives null, so false.
        return element.ordinal.let { ordinal -> entries.getOrNull(ordinal) == element }
    }

    /**
     * Returns the element at the given [index] or throws an [IndexOutOfBoundsException] if the [index] is out of bounds of this collection.
     */
    override fun get(index: Int): T {
        if (index < 0 || index >= entries.size) {
            throw IndexOutOfBoundsException("index: $index, size: ${entries.size}")
        }
        return entries[index]
    }

    override fun indexOf(element: T): Int {
        val ordinal = element.ordinal
        return if (entries.getOrNull(ordinal) != element) -1 else ordinal
    }

    /**
     * Each constant occurs once, so its first and last index are the same.
     */
    override fun lastIndexOf(element: T): Int = indexOf(element)

}
