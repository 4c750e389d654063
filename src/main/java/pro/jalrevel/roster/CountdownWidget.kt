/*
 * Home-screen widget showing the earliest upcoming event with its title, a countdown and its start
 * date. onUpdate queries the events once, then builds a fresh RemoteViews for every widget id and
 * fills in the texts, or a permission hint when the list is empty. It also wires a tap on the root
 * view to launch the main activity, and pushes the views to the manager.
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
import roster.calendar.formatDuration
import roster.calendar.getUpcomingEvents

import java.text.SimpleDateFormat
import java.util.Locale

class CountdownWidget : AppWidgetProvider() {
    /**
     * Orders events by ascending start time, so after sorting the first element is the earliest.
     */
    private class StartTimeComparator : Comparator<CalendarEvent> {
        override fun compare(o1: CalendarEvent, o2: CalendarEvent) =  o1.start.compareTo(o2.start)
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        val events = getUpcomingEvents(context)

        for (appWidgetId in appWidgetIds) {
            val views = RemoteViews(context.packageName, R.layout.widget_layout)

            if (events.isEmpty()) {
                views.setTextViewText(R.id.widget_title, "No events found. Please check permissions.")
                views.setTextViewText(R.id.countdown_text, "")
            } else {
                val nextEvent = events.sortedWith(
                    StartTimeComparator()
                ).first()
                val now = System.currentTimeMillis()
                // Milliseconds until the start: an event starting 90000 ms from now gives 90000,
                // which is passed to formatDuration for display.
                val diff = nextEvent.start - now
                
                val countdownStr = formatDuration(context, diff)
                
                views.setTextViewText(R.id.widget_title, nextEvent.title)
                views.setTextViewText(R.id.countdown_text, countdownStr)
                
                // The pattern gives day, short month name, then 24-hour time, using the device
                // locale.
                val format = SimpleDateFormat("dd.MMM HH:mm", Locale.getDefault())
                views.setTextViewText(R.id.date_text, format.format(nextEvent.start))
            }

            // Open App on Click
            val intent = Intent(Intent.ACTION_MAIN)
            intent.component = ComponentName("pro.jalrevel.roster", "pro.jalrevel.roster.MainActivity")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
            views.setOnClickPendingIntent(R.id.widget_root, pendingIntent)

            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }
}
