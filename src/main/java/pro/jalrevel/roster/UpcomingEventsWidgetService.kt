/*
 * Supplies a RosterWidgetFactory built on the application context to fill the upcoming-events
 * widget list.
 */
package pro.jalrevel.roster

import android.content.Intent
import android.widget.RemoteViewsService

import roster.calendar.RosterWidgetFactory

class UpcomingEventsWidgetService : RemoteViewsService() {

    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return RosterWidgetFactory(applicationContext)
    }
}
