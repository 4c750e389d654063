/*
 * Sets up the Android side the widget tests need under Robolectric: it registers the calendar
 * content provider under the calendar authority, grants calendar read access, and inserts
 * calendars and events through the content resolver. It also places widgets through the shadow
 * AppWidgetManager and builds the rows of the upcoming-events list. startCalendar has to run
 * before addCalendar or addEvent, because both insert through CalendarContract URIs that only
 * resolve once that provider is set up. rows imitates a launcher: it drives the service's view
 * factory, then binds the built rows into the placed widget's ListView so tests can read and click
 * them.
 */
package pro.jalrevel.roster

import android.Manifest
import android.app.Application
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.provider.CalendarContract
import android.provider.CalendarContract.Calendars
import android.provider.CalendarContract.Events
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.RemoteViews
import android.widget.TextView
import calendar.CalendarProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * One minute in milliseconds; DAY works out to 24 * 60 * 60,000 = 86,400,000 ms.
 */
const val MINUTE = 60_000L
const val DAY = 24 * 60 * MINUTE

/**
 * The phone's part around the app, under Robolectric: the calendar provider stand-in, a person's
 * Allow, and a launcher that places widgets and gets the list rows.
 */
object Phone {
    /**
     * A getter rather than a stored value, so each read gets the application Robolectric has made
     * for the current test.
     */
    val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * Each test class calls this in setUp, before any insert, so the calendar URIs reach a fresh
     * provider.
     */
    fun startCalendar() {
        Robolectric.setupContentProvider(CalendarProvider::class.java, CalendarContract.AUTHORITY)
    }

    /**
     * Grants the permission straight on the shadow application, as if a person had already tapped
     * Allow, with no activity request involved.
     */
    fun allow() = shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR)

    /**
     * The provider returns the inserted row's URI with its id appended, so parseId yields the new
     * calendar's id for use in addEvent.
     */
    fun addCalendar(name: String): Long = ContentUris.parseId(
        app.contentResolver.insert(Calendars.CONTENT_URI, ContentValues().apply { put(Calendars.CALENDAR_DISPLAY_NAME, name) })!!
    )

    /**
     * Start and end are epoch milliseconds; allDay and deleted are stored as 1 or 0, and a null
     * description is stored as SQL NULL.
     */
    fun addEvent(
        calendarId: Long, title: String, start: Long, end: Long,
        allDay: Boolean = false, description: String? = null, deleted: Boolean = false
    ): Long = ContentUris.parseId(
        app.contentResolver.insert(Events.CONTENT_URI, ContentValues().apply {
            put(Events.CALENDAR_ID, calendarId)
            put(Events.TITLE, title)
            put(Events.DTSTART, start)
            put(Events.DTEND, end)
            put(Events.DESCRIPTION, description)
            put(Events.ALL_DAY, if (allDay) 1 else 0)
            put(Events.DELETED, if (deleted) 1 else 0)
        })!!
    )

    /** Places a widget, which calls the provider's onUpdate, and gives the view it shows. */
    fun place(provider: Class<out AppWidgetProvider>, layout: Int): View {
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        return widgets.getViewFor(widgets.createWidget(provider, layout))
    }

    /**
     * The list rows, as a launcher gets them from UpcomingEventsWidgetService as collection items
     * and shows them in the placed widget's list.
     */
    fun rows(widget: View): List<View> {
        val factory = Robolectric.setupService(UpcomingEventsWidgetService::class.java)
            .onGetViewFactory(Intent(app, UpcomingEventsWidgetService::class.java))
        factory.onCreate()
        factory.onDataSetChanged()
        val rows = (0 until factory.count).map {
            // The collection-child flag is set before apply so each row is inflated as a list item
            // would be in a real widget, and a FrameLayout parent gives it layout params.
            factory.getViewAt(it).also { row -> row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD) }.apply(app, FrameLayout(app))
        }
        val list = widget.requireViewById<ListView>(R.id.event_list)
        list.adapter = object : BaseAdapter() {
            override fun getCount() = rows.size
            override fun getItem(position: Int) = rows[position]
            // Item ids come from the factory, so a performItemClick on the list reports the id the
            // factory gave that row.
            override fun getItemId(position: Int) = factory.getItemId(position)
            override fun getView(position: Int, convertView: View?, parent: ViewGroup?) = rows[position]
        }
        // A ListView only attaches its child views during layout, so without this measure and
        // layout at 480 by 800 the rows would never be added to the list.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        return rows
    }
}

/**
 * requireViewById throws when the id is absent, so reading from the wrong layout fails at once
 * instead of returning empty text.
 */
fun View.text(id: Int) = requireViewById<TextView>(id).text.toString()
