/*
 * Prints, rather than asserts, what each of the three widgets shows for events read from a text
 * file, running as a Robolectric JUnit test. The steps run in a fixed order: set up the provider,
 * launch MainActivity and grant what it asked for, insert the events, then place each widget and
 * print its text. Event times in the file are minutes relative to the moment of the run, so the
 * same file gives the same picture on any day.
 */
package pro.jalrevel.roster

import android.view.View
import android.widget.ProgressBar
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The start: does the host's part around the app and prints what each widget shows. Run it with
 * `mvn -q test -Dtest=RosterHost`, and `-Devents=FILE` for another events file.
 */
@RunWith(RobolectricTestRunner::class)
class RosterHost {

    @Test
    fun start() {
        Phone.startCalendar()
        // The launcher starts the app; a person taps Allow when it asks.
        val launch = Phone.app.packageManager.getLaunchIntentForPackage(Phone.app.packageName)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        // Grants exactly what the activity last asked for; when it asked for nothing,
        // lastRequestedPermission is null and no grant happens.
        shadowOf(activity).lastRequestedPermission?.let { shadowOf(Phone.app).grantPermissions(*it.requestedPermissions) }

        // calendar | start, minutes from now | length, minutes | all-day (yes/no) | title | description
        val now = System.currentTimeMillis()
        // Maps each calendar name to its id, so that a name used on several lines is inserted only
        // once and all of those events share its id.
        val calendars = mutableMapOf<String, Long>()
        // Blank lines and lines starting with # are skipped, and each remaining line is split on |
        // and trimmed. Fewer than five fields makes the destructuring throw, while the sixth
        // field, the description, is optional through getOrNull.
        File(System.getProperty("events", "stubs/calendar.txt")).readLines()
            .filter { it.isNotBlank() && !it.startsWith("#") }
            .map { line -> line.split("|").map { it.trim() } }
            .forEach { fields ->
                val (calendar, start, length, allDay, title) = fields
                // For example, a start of 90 gives now + 5,400,000 ms, and a negative start gives
                // an event that is already under way.
                val startMillis = now + start.toLong() * MINUTE
                // All-day is set only when the field is exactly "yes"; any other text makes a
                // timed event.
                Phone.addEvent(
                    calendars.getOrPut(calendar) { Phone.addCalendar(calendar) }, title,
                    startMillis, startMillis + length.toLong() * MINUTE, allDay == "yes", fields.getOrNull(5)
                )
            }

        val countdown = Phone.place(CountdownWidget::class.java, R.layout.widget_layout)
        println("CountdownWidget: ${countdown.text(R.id.widget_title)} | ${countdown.text(R.id.countdown_text)} | ${countdown.text(R.id.date_text)}")

        val next = Phone.place(NextEventWidget::class.java, R.layout.widget_next_event_layout)
        val bar = next.requireViewById<ProgressBar>(R.id.widget_progress_bar)
        println(
            "NextEventWidget: ${next.text(R.id.widget_title)} | ${next.text(R.id.widget_detail_text)} | " +
                "${next.text(R.id.widget_extra_text)} | " + if (bar.visibility == View.VISIBLE) "progress ${bar.progress}%" else "no progress bar"
        )

        val upcoming = Phone.place(UpcomingEventsWidget::class.java, R.layout.widget_upcoming_events_layout)
        println("UpcomingEventsWidget:")
        Phone.rows(upcoming).forEach { row ->
            println("  ${row.text(R.id.event_title)} | ${row.text(R.id.event_time)}" + if (row.alpha < 1f) " (dimmed)" else "")
        }
    }
}
