package enums

/**
 * The constants of one enum class, in ordinal order.
 */
interface EnumEntries<E : Enum<E>> : List<E>

/**
 * Each array index must equal that constant's ordinal; the array is not copied.
 */
fun <T : Enum<T>> enumEntries(entries: Array<T>): EnumEntries<T> = EnumEntriesList(entries)
