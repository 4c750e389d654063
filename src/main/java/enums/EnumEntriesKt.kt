package enums

/**
 * Each array index must equal that constant's ordinal; the array is not copied.
 */
fun <T : Enum<T>> enumEntries(entries: Array<T>): EnumEntries<T> = EnumEntriesList(entries)
