/*
 * Holds one calendar entry read from the calendar provider, with times as epoch milliseconds.
 */
package roster.calendar

class CalendarEvent(
    val id: Long,
    val title: String,
    val start: Long,
    val end: Long,
    val description: String?,
    val isAllDay: Boolean,
    val dtStamp: Long,
) {
    /**
     * Equality and hash use only title, start and end, so entries that differ only in id,
     * description, all-day flag or stamp count as one in sets.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if(other !is CalendarEvent) return false
        return title == other.title && start == other.start && end == other.end
    }

    override fun hashCode(): Int {
        return ((title.hashCode() * 31 + start.hashCode()) * 31 + end.hashCode())
    }

    override fun toString(): String {
        return "CalendarEvent(id=$id, title=$title, start=$start, end=$end, description=$description, isAllDay=$isAllDay, dtStamp=$dtStamp)"
    }
}
