/*
 * Checks what each widget renders from events in the calendar provider, and that the widgets and
 * the launcher open MainActivity. Every test first starts the provider and adds a calendar named
 * "Roster Work", then inserts events timed relative to now. It places widgets through Phone and
 * reads their text, progress bar and row alpha. Expected strings for time ranges come from
 * formatTimeRange itself, so those checks compare the widget's output with the shared formatter
 * rather than with fixed text.
 */
package pro.jalrevel.roster

import android.Manifest
import android.content.Intent
import android.provider.CalendarContract
import android.view.View
import android.widget.ListView
import android.widget.ProgressBar
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import roster.calendar.formatTimeRange
import java.text.SimpleDateFormat
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    /**
     * Taken once for each test, since JUnit makes a new instance for every test method; every
     * event time is an offset from it.
     */
    private val now = System.currentTimeMillis()
    /**
     * Id of the "Roster Work" calendar, set in setUp before each test.
     */
    private var roster = 0L

    @Before
    fun setUp() {
        Phone.startCalendar()
        roster = Phone.addCalendar("Roster Work")
    }

    @Test
    fun countdownShowsTheNextTimedEventNotStarted() {
        Phone.allow()
        // Placed before any event exists, so the title shows the no-events message.
        assertEquals("No events found. Please check permissions.", Phone.place(CountdownWidget::class.java, R.layout.widget_layout).text(R.id.widget_title))

        // The extra 30 s keeps the countdown at 1h 30m while less than 30 s pass before the widget
        // reads the clock, because minutes are truncated (see formatDuration's 2h 05m for 2h 5m
        // 59s).
        val start = now + 90 * MINUTE + 30_000
        // Neither the event already under way, the all-day "Leave" nor the later "Night shift"
        // should win, which leaves "Late shift" as the next timed event not yet started.
        Phone.addEvent(roster, "Early shift", now - 10 * MINUTE, now + 10 * MINUTE)
        Phone.addEvent(roster, "Leave", now + 30 * MINUTE, now + DAY, allDay = true)
        Phone.addEvent(roster, "Night shift", now + DAY, now + DAY + 60 * MINUTE)
        Phone.addEvent(roster, "Late shift", start, start + 60 * MINUTE)
        val widget = Phone.place(CountdownWidget::class.java, R.layout.widget_layout)
        assertEquals("Late shift", widget.text(R.id.widget_title))
        assertEquals("1h 30m", widget.text(R.id.countdown_text))
        assertEquals(SimpleDateFormat("dd.MMM HH:mm", Locale.getDefault()).format(start), widget.text(R.id.date_text))
    }

    @Test
    fun nextEventShowsTheEventUnderWayWithItsProgress() {
        Phone.allow()
        // Thirty minutes of a 120-minute event have passed, so the bar should read 30 / 120 = 25%.
        val start = now - 30 * MINUTE
        val end = now + 90 * MINUTE
        // This later event is inserted first, so picking the event under way cannot depend on
        // insert order.
        Phone.addEvent(roster, "Late shift", now + 3 * 60 * MINUTE, now + 4 * 60 * MINUTE)
        Phone.addEvent(roster, "Early shift", start, end, description = "Ward 3")
        val widget = Phone.place(NextEventWidget::class.java, R.layout.widget_next_event_layout)
        assertEquals("Early shift", widget.text(R.id.widget_title))
        assertEquals(formatTimeRange(Phone.app, start, end, false), widget.text(R.id.widget_detail_text))
        assertEquals("Ward 3", widget.text(R.id.widget_extra_text))
        val bar = widget.requireViewById<ProgressBar>(R.id.widget_progress_bar)
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals(25, bar.progress)
    }

    @Test
    fun nextEventHidesTheBarForALaterEvent() {
        Phone.allow()
        Phone.addEvent(roster, "Late shift", now + 60 * MINUTE, now + 120 * MINUTE)
        val widget = Phone.place(NextEventWidget::class.java, R.layout.widget_next_event_layout)
        assertEquals("Late shift", widget.text(R.id.widget_title))
        // An event that has not started shows no progress bar at all.
        assertEquals(View.GONE, widget.requireViewById<View>(R.id.widget_progress_bar).visibility)
    }

    @Test
    fun upcomingEventsListsTitleAndTimeAndDimsAllDayRows() {
        Phone.allow()
        // The all-day event starts later, so it follows the timed one in the list and its row is
        // dimmed to alpha 0.55.
        Phone.addEvent(roster, "Leave", now + DAY, now + 2 * DAY, allDay = true)
        Phone.addEvent(roster, "Late shift", now + 60 * MINUTE, now + 120 * MINUTE)
        val rows = Phone.rows(Phone.place(UpcomingEventsWidget::class.java, R.layout.widget_upcoming_events_layout))
        assertEquals(listOf("Late shift", "Leave"), rows.map { it.text(R.id.event_title) })
        assertEquals(formatTimeRange(Phone.app, now + 60 * MINUTE, now + 120 * MINUTE, false), rows[0].text(R.id.event_time))
        assertEquals(listOf(1f, 0.55f), rows.map { it.alpha })
    }

    @Test
    fun calendarChangeRedrawsNextEventAndUpcomingEvents() {
        Phone.allow()
        val next = Phone.place(NextEventWidget::class.java, R.layout.widget_next_event_layout)
        val openButton = Phone.place(UpcomingEventsWidget::class.java, R.layout.widget_upcoming_events_layout)
            .requireViewById<View>(R.id.open_app_button)
        // Clearing the listener lets the last assertion show that the redraw set a click listener
        // on the button again.
        openButton.setOnClickListener(null)

        Phone.addEvent(roster, "Late shift", now + 60 * MINUTE, now + 120 * MINUTE)
        // Fires the calendar-changed broadcast directly; the views placed before the event existed
        // must then show it.
        CalendarChangeReceiver().onReceive(Phone.app, Intent(Intent.ACTION_PROVIDER_CHANGED, CalendarContract.CONTENT_URI))
        assertEquals("Late shift", next.text(R.id.widget_title))
        assertTrue(openButton.hasOnClickListeners())
    }

    @Test
    fun mainActivityIsOpenedByEachWidgetAndAsksForTheCalendar() {
        val launch = Phone.app.packageManager.getLaunchIntentForPackage(Phone.app.packageName)
        assertEquals(MainActivity::class.java.name, launch?.component?.className)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        // The first launch asks for READ_CALENDAR only.
        assertArrayEquals(arrayOf(Manifest.permission.READ_CALENDAR), shadowOf(activity).lastRequestedPermission.requestedPermissions)
        Phone.allow()
        // Once the permission is granted, a new launch asks for nothing.
        assertNull(shadowOf(Robolectric.buildActivity(MainActivity::class.java).setup().get()).lastRequestedPermission)

        val eventId = Phone.addEvent(roster, "Late shift", now + 60 * MINUTE, now + 120 * MINUTE)
        val upcoming = Phone.place(UpcomingEventsWidget::class.java, R.layout.widget_upcoming_events_layout)
        val taps = listOf(
            Phone.place(CountdownWidget::class.java, R.layout.widget_layout).requireViewById<View>(R.id.widget_root),
            Phone.place(NextEventWidget::class.java, R.layout.widget_next_event_layout).requireViewById(R.id.widget_open_app_button),
            upcoming.requireViewById(R.id.open_app_button)
        )
        // nextStartedActivity removes the intent it returns, so each pass sees only the activity
        // started by that click.
        for (view in taps) {
            view.performClick()
            assertEquals(MainActivity::class.java.name, shadowOf(Phone.app).nextStartedActivity.component?.className)
        }
        // Clicks the single row at position 0 with id 0.
        upcoming.requireViewById<ListView>(R.id.event_list).performItemClick(Phone.rows(upcoming).single(), 0, 0)
        val rowTap = shadowOf(Phone.app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, rowTap.component?.className)
        // The row's intent must carry the inserted event's id as EVENT_ID.
        assertEquals(eventId, rowTap.getLongExtra("EVENT_ID", 0))
    }
}
