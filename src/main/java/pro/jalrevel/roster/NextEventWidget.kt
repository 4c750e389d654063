/*
 * Home-screen widget showing the roster event that starts earliest, with its time range, its
 * description and, while it is running, a progress bar. onUpdate queries the roster events once
 * and renders each widget id the same way, and calculateProgress turns the current time into a
 * percentage of the event's span. An empty query result shows a permission hint instead. Every
 * instance gets a button that opens the main activity.
 */
package pro.jalrevel.roster

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews

import roster.calendar.CalendarEvent
import roster.calendar.formatTimeRange
import roster.calendar.queryRosterEvents

class NextEventWidget : AppWidgetProvider() {

    private class StartTimeComparator : Comparator<CalendarEvent> {
        override fun compare(o1: CalendarEvent, o2: CalendarEvent) =  o1.start.compareTo(o2.start)
    }

    // Percentage of the interval from start to end that has passed at now
    fun calculateProgress(start: Long, end: Long, now: Long): Int {
        // Example: start 1000, end 3000 and now 2000 give 1000 / 2000 * 100 = 50; the float
        // division keeps the fraction until the result is truncated to Int.
        return ((now - start).toFloat() / (end - start) * 100).toInt()
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        val rosterEvents = queryRosterEvents(context)

        for (appWidgetId in appWidgetIds) {
            val views = RemoteViews(context.packageName, R.layout.widget_next_event_layout)

            if (rosterEvents.isEmpty()) {
                views.setTextViewText(R.id.widget_title, "No events found. Please check permissions.")
                views.setTextViewText(R.id.widget_detail_text, "")
            } else {
                // Find the current or next event
                val currentEvent = rosterEvents.sortedWith(
                    StartTimeComparator()
                ).first()
                val now = System.currentTimeMillis()
                // Start is inclusive and end is exclusive, so an event counts as ongoing at its
                // start millisecond but not at its end millisecond.
                val isOngoing = currentEvent.start <= now && now < currentEvent.end

                views.setTextViewText(R.id.widget_title, currentEvent.title)

                // Format time range string
                val timeRangeStr = formatTimeRange(context, currentEvent.start, currentEvent.end, currentEvent.isAllDay)
                views.setTextViewText(R.id.widget_detail_text, timeRangeStr)
                views.setTextViewText(R.id.widget_extra_text, currentEvent.description ?: "")

                // All-day events and events not currently running hide the bar. When the bar is
                // shown, start <= now < end holds, so end exceeds start and the percentage stays
                // within 0..99.
                if (currentEvent.isAllDay || !isOngoing) {
                    views.setViewVisibility(R.id.widget_progress_bar, android.view.View.GONE)

                } else {
                    val progress = calculateProgress(currentEvent.start, currentEvent.end, now)
                    views.setProgressBar(R.id.widget_progress_bar, 100, progress, false)
                    views.setViewVisibility(R.id.widget_progress_bar, android.view.View.VISIBLE)
                }
            }

            // Attach a click listener to open the app
            val intent = Intent(Intent.ACTION_MAIN)
            intent.component = ComponentName("pro.jalrevel.roster", "pro.jalrevel.roster.MainActivity")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
            views.setOnClickPendingIntent(R.id.widget_open_app_button, pendingIntent)

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }
}
