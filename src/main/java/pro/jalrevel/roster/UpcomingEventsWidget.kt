/*
 * Home-screen widget whose event list is filled by a remote adapter backed by
 * UpcomingEventsWidgetService. For each widget id it binds the list to that service, sets a click
 * template that the rows complete to launch the main activity, and attaches an open-app button.
 * After all ids are pushed it signals that the list data changed, so the factory reloads.
 */
package pro.jalrevel.roster

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews

class UpcomingEventsWidget : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            val views = RemoteViews(context.packageName, R.layout.widget_upcoming_events_layout)

            // Set up the intent that starts the service
            val intent = Intent(context, UpcomingEventsWidgetService::class.java)
            views.setRemoteAdapter(R.id.event_list, intent)

            // Set the PendingIntentTemplate for the event list
            val templateIntent = Intent(context, UpcomingEventsWidget::class.java)
            // Replacing the component makes the template target the main activity rather than this
            // provider class.
            templateIntent.setComponent(ComponentName("pro.jalrevel.roster", "pro.jalrevel.roster.MainActivity"))
            templateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Mutable, so that each row's fill-in intent can add its EVENT_ID.
            val templatePendingIntent = PendingIntent.getActivity(context, 0, templateIntent, PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            views.setPendingIntentTemplate(R.id.event_list, templatePendingIntent)

            // Set up open app button
            val openAppIntent = Intent(Intent.ACTION_MAIN)
            openAppIntent.setComponent(ComponentName("pro.jalrevel.roster", "pro.jalrevel.roster.MainActivity"))
            openAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Unlike the template, this intent carries ACTION_MAIN, so under PendingIntent
            // equality it does not match the template even though both use request code 0.
            val openAppPendingIntent = PendingIntent.getActivity(context, 0, openAppIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            views.setOnClickPendingIntent(R.id.open_app_button, openAppPendingIntent)

            appWidgetManager.updateAppWidget(appWidgetId, views)
        }

        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.event_list)
    }
}
