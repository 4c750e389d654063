/*
 * Refreshes the roster home-screen widgets when a provider-changed broadcast arrives; any other
 * action is ignored. For each of the two widget classes it fetches the placed instance ids and
 * skips the class when there are none. Otherwise it marks the named view's data as changed, then
 * runs onUpdate on a fresh provider so those instances are rebuilt at once.
 */
package pro.jalrevel.roster

import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent

class CalendarChangeReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == Intent.ACTION_PROVIDER_CHANGED) {
            val manager = AppWidgetManager.getInstance(context)
            manager.getAppWidgetIds(ComponentName(context, NextEventWidget::class.java))
                .also {
                    if (it.isNotEmpty()) {
                        manager.notifyAppWidgetViewDataChanged(
                            it,
                            R.id.widget_title
                        )
                        // A new provider instance is enough here because the class keeps no fields
                        // between calls.
                        NextEventWidget().onUpdate(context, manager, it)
                    }
                }
            manager.getAppWidgetIds(ComponentName(context, UpcomingEventsWidget::class.java))
                .also {
                    if (it.isNotEmpty()) {
                        manager.notifyAppWidgetViewDataChanged(
                            it,
                            R.id.event_list
                        )
                        UpcomingEventsWidget().onUpdate(context, manager, it)
                    }
                }
        }
    }
}
