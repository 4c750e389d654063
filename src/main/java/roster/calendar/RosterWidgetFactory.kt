/*
 * Supplies the rows of a collection widget from roster calendar events. onDataSetChanged reloads
 * events through queryRosterEvents and removeDuplicateEvents into the shared list that getCount,
 * getViewAt and getItemId read by position. Each row shows title and time range, is dimmed when
 * all-day, and passes the event id through its click fill-in intent.
 */
package roster.calendar

import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import android.widget.RemoteViewsService

import pro.jalrevel.roster.R

class RosterWidgetFactory(private val context: Context) : RemoteViewsService.RemoteViewsFactory {

    private val events = mutableListOf<CalendarEvent>()

    override fun onCreate() {}

    override fun onDataSetChanged() {
        // Clearing first keeps rows from an earlier load from surviving the reload.
        events.clear()

        val deduplicatedEvents = removeDuplicateEvents(queryRosterEvents(context))

        events.addAll(deduplicatedEvents)
    }

    override fun onDestroy() {}

    override fun getCount() = events.size

    override fun getViewAt(position: Int): RemoteViews {

        val rv = RemoteViews(context.packageName, R.layout.widget_event_item)
        val event = events[position]

        rv.setTextViewText(R.id.event_title, event.title)
        rv.setTextViewText(R.id.event_time, formatTimeRange(context, event.start, event.end, event.isAllDay))

        // All-day entries are shown dimmed
        if (event.isAllDay) {
            // Alpha is set in both branches so a row never keeps a value from an earlier binding.
            rv.setFloat(R.id.event_item, "setAlpha", 0.55f)
        } else {
            rv.setFloat(R.id.event_item, "setAlpha", 1f)
        }
        val fillInIntent = Intent()
        // On click this extra is merged into the widget's pending intent template, telling the
        // handler which event was tapped.
        fillInIntent.putExtra("EVENT_ID", event.id)
        rv.setOnClickFillInIntent(R.id.event_item, fillInIntent)
        return rv
    }

    override fun getLoadingView() = null
    override fun getViewTypeCount() = 1
    /**
     * Each row's id is its event's id, which stays with the event when rows are added, removed
     * or reordered.
     */
    override fun getItemId(position: Int) = events[position].id
    override fun hasStableIds() = true

    // Keeps only the first event for each event ID
    fun removeDuplicateEvents(events: List<CalendarEvent>): List<CalendarEvent> {
        // Output keeps input order, with only the first event for each id.
        val uniqueEvents = mutableListOf<CalendarEvent>()
        val seenEventIds = mutableSetOf<Long>()

        events.forEach { event ->
            if (!seenEventIds.contains(event.id)) {
                uniqueEvents.add(event)
                seenEventIds.add(event.id)
            }
        }

        return uniqueEvents
    }
}
