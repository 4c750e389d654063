/*
 * Reads events from device calendars whose display name starts with "Roster " and turns their
 * millisecond times into text. queryRosterEvents checks READ_CALENDAR, lists calendars, queries
 * each matching one for events that had not ended at query time and are not deleted, keeps those
 * starting within 45 days, and returns them sorted by start. getUpcomingEvents narrows that result
 * to timed events that have not yet begun.
 */
package roster.calendar

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.provider.CalendarContract
import android.text.format.DateUtils
import android.util.Log
import androidx.core.content.ContextCompat

/**
 * Splits millis into whole days, leftover hours and leftover minutes, dropping seconds; 93,900,000
 * ms gives 1, 2 and 5, shown as "1d 2h 05m".
 */
fun formatDuration(context: Context, millis: Long): String {
    val days = millis / DateUtils.DAY_IN_MILLIS
    val hours = (millis % DateUtils.DAY_IN_MILLIS) / DateUtils.HOUR_IN_MILLIS
    val minutes = (millis % DateUtils.HOUR_IN_MILLIS) / DateUtils.MINUTE_IN_MILLIS

    return formatDurationParts(days, hours, minutes)
}

fun formatDurationParts(days: Long, hours: Long, minutes: Long): String {

    // Under one day the day part is left out, so 45 minutes reads "0h 45m".
    return if (days < 1) {
        String.format("%dh %02dm", hours, minutes)
    } else {
        String.format("%dd %dh %02dm", days, hours, minutes)
    }
}

fun formatTimeRange(context: Context, start: Long, end: Long, isAllDay: Boolean): String {

    val startText = DateUtils.formatDateTime(
        context,
        start,
        if (isAllDay) DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_WEEKDAY else DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_WEEKDAY
    )

    // All-day entries show only the start date with weekday and no end; timed entries show the end
    // as a time alone, even when it falls on another day.
    if (isAllDay) {
        return startText
    }

    val endText = DateUtils.formatDateTime(
        context,
        end,
        DateUtils.FORMAT_SHOW_TIME
    )

    return "$startText - $endText"
}

fun getUpcomingEvents(context: Context): List<CalendarEvent> {
    val all = queryRosterEvents(context)
    val now = System.currentTimeMillis()
    // Events already in progress are dropped here, even though the query keeps them because it
    // filters on end time.
    return all.filter { !it.isAllDay && it.start > now }.sortedBy { it.start }
}

fun queryRosterEvents(context: Context): List<CalendarEvent> {

    // As a set this relies on CalendarEvent equality, so a later entry with the same title, start
    // and end as an earlier one is not added.
    val events = mutableSetOf<CalendarEvent>()
    // This bound is checked against each event's start, while the query itself filters on end.
    val rangeEnd = System.currentTimeMillis() + 45 * DateUtils.DAY_IN_MILLIS // 45 days from now

    val permissionState = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR)
    if (permissionState != PackageManager.PERMISSION_GRANTED) {
        Log.w("getRosterEvents", "READ_CALENDAR permission not granted")
        return emptyList()
    }

    context.contentResolver.query(
        CalendarContract.Calendars.CONTENT_URI,
        arrayOf(CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME),
        null, null, null
    )?.use { calCursor ->
        while (calCursor.moveToNext()) {
            val calendarId = calCursor.getLong(calCursor.getColumnIndex(CalendarContract.Calendars._ID))
            val calendarName = calCursor.getString(calCursor.getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME))
            // Only calendars whose display name begins with "Roster " are read.
            if (!calendarName!!.startsWith("Roster ")) continue

            // Selection arguments fill the ? placeholders in order: calendar id, then the current
            // time as the lowest allowed end.
            context.contentResolver.query(
                CalendarContract.Events.CONTENT_URI,
                arrayOf(
                    CalendarContract.Events._ID,
                    CalendarContract.Events.TITLE,
                    CalendarContract.Events.DTSTART,
                    CalendarContract.Events.DTEND,
                    CalendarContract.Events.DESCRIPTION,
                    CalendarContract.Events.ALL_DAY,
                    CalendarContract.Events.LAST_SYNCED
                ),
                "(${CalendarContract.Events.CALENDAR_ID} = ?) AND (${CalendarContract.Events.DTEND} >= ?) AND (${CalendarContract.Events.DELETED} != 1)",
                arrayOf(calendarId.toString(), System.currentTimeMillis().toString()),
                "${CalendarContract.Events.DTSTART} ASC"
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    val id = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events._ID))
                    val title = collapseSpaces(cursor.getString(cursor.getColumnIndex(CalendarContract.Events.TITLE)))
                    val start = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DTSTART))
                    val end = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DTEND))
                    val descIndex = cursor.getColumnIndex(CalendarContract.Events.DESCRIPTION)
                    val description = if (descIndex != -1)
                        // A null description becomes empty, and the quoted note text is swapped
                        // for "[Details in UTC]" before runs of spaces are collapsed.
                        collapseSpaces(cursor.getString(descIndex).orEmpty().replace(" *Duty description shows UTC times", "[Details in UTC]"))
                    else ""
                    val allDay = cursor.getInt(cursor.getColumnIndex(CalendarContract.Events.ALL_DAY)) == 1
                    // dtStamp is filled from the LAST_SYNCED column.
                    val dtStamp = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.LAST_SYNCED))
                    if( start <= rangeEnd )
                        events.add(CalendarEvent(id, title, start, end, description, allDay, dtStamp))
                }
            }
        }
    }

    // Manual deduplication by event ID
    val seenEventIds = mutableSetOf<Long>()
    val uniqueEvents = mutableListOf<CalendarEvent>()

    // A second pass keeps the first event seen for each id, in set insertion order.
    events.forEach { event ->
        if (seenEventIds.add(event.id)) {
            uniqueEvents.add(event)
        }
    }

    // Events from several calendars are merged, so they are sorted by start again here.
    return uniqueEvents.sortedBy { it.start }
}

// Utility to collapse 2+ spaces (except newlines)
fun collapseSpaces(input: String): String =
    input.replace(Regex("(?m)[ ]{2,}"), " ")
