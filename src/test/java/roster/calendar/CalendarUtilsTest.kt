/*
 * Tests the calendar reading and formatting helpers against the calendar provider under
 * Robolectric. Every test starts the provider and adds the "Roster Work" calendar. Most tests
 * grant the permission first, insert events relative to now, and check the titles
 * queryRosterEvents returns and the order it returns them in. The duration and progress checks
 * need no events.
 */
package roster.calendar

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pro.jalrevel.roster.DAY
import pro.jalrevel.roster.MINUTE
import pro.jalrevel.roster.NextEventWidget
import pro.jalrevel.roster.Phone

@RunWith(RobolectricTestRunner::class)
class CalendarUtilsTest {
    private val now = System.currentTimeMillis()
    private var roster = 0L

    @Before
    fun setUp() {
        Phone.startCalendar()
        roster = Phone.addCalendar("Roster Work")
    }

    /**
     * Titles in the order queryRosterEvents returns them.
     */
    private fun titles() = queryRosterEvents(Phone.app).map { it.title }

    @Test
    fun readsOnlyRosterCalendarsAndOnlyWithPermission() {
        Phone.addEvent(roster, "Early shift", now + MINUTE, now + 60 * MINUTE)
        Phone.addEvent(Phone.addCalendar("Rosters"), "Dentist", now + MINUTE, now + 60 * MINUTE)
        Phone.addEvent(Phone.addCalendar("Roster"), "Lunch", now + MINUTE, now + 60 * MINUTE)
        // Without the permission nothing is read, not even from "Roster Work".
        assertEquals(emptyList<String>(), titles())
        Phone.allow()
        // After the grant, only "Roster Work" is read: the events in "Rosters" and "Roster" stay
        // out.
        assertEquals(listOf("Early shift"), titles())
    }

    /**
     * An ended event, one 46 days ahead and a deleted one are left out, while events 44 days ahead
     * or already under way are kept. The result is ordered by start, which puts "Under way" (now −
     * 1 min) before "Near".
     */
    @Test
    fun leavesOutEndedFarAndDeletedEvents() {
        Phone.allow()
        Phone.addEvent(roster, "Ended", now - 60 * MINUTE, now - MINUTE)
        Phone.addEvent(roster, "Far", now + 46 * DAY, now + 46 * DAY + 60 * MINUTE)
        Phone.addEvent(roster, "Deleted", now + MINUTE, now + 60 * MINUTE, deleted = true)
        Phone.addEvent(roster, "Near", now + 44 * DAY, now + 44 * DAY + 60 * MINUTE)
        Phone.addEvent(roster, "Under way", now - MINUTE, now + 60 * MINUTE)
        assertEquals(listOf("Under way", "Near"), titles())
    }

    @Test
    fun keepsOneOfTheSameIdOrOfTheSameTitleStartAndEnd() {
        Phone.allow()
        Phone.addEvent(roster, "Early shift", now + MINUTE, now + 60 * MINUTE)
        Phone.addEvent(Phone.addCalendar("Roster Copy"), "Early shift", now + MINUTE, now + 60 * MINUTE)
        Phone.addEvent(roster, "Early shift", now + MINUTE, now + 90 * MINUTE)
        // The copy with the same title, start and end as the first event yields no second entry,
        // while the one ending later stays. That leaves durations of 60 − 1 = 59 and 90 − 1 = 89
        // minutes.
        assertEquals(listOf(59 * MINUTE, 89 * MINUTE), queryRosterEvents(Phone.app).map { it.end - it.start })

        val sameId = listOf(CalendarEvent(1, "First", 0, 1, null, false, 0), CalendarEvent(1, "Second", 0, 1, null, false, 0))
        // Two events sharing id 1 reduce to the first one given.
        assertEquals(listOf("First"), RosterWidgetFactory(Phone.app).removeDuplicateEvents(sameId).map { it.title })
    }

    @Test
    fun collapsesSpacesAndReplacesTheUtcMarker() {
        Phone.allow()
        // The description holds a double space and the marker text.
        Phone.addEvent(roster, "Early   shift", now + MINUTE, now + 60 * MINUTE, description = "Ward  3 *Duty description shows UTC times")
        val event = queryRosterEvents(Phone.app).single()
        assertEquals("Early shift", event.title)
        // "Ward  3 *Duty description shows UTC times" becomes "Ward 3[Details in UTC]": the space
        // run collapses, and the space plus marker are replaced.
        assertEquals("Ward 3[Details in UTC]", event.description)
    }

    @Test
    fun formatsDurationsWithAndWithoutDays() {
        // 2 h 5 min 59 s gives "2h 05m": the seconds are dropped and the minutes are padded to two
        // digits.
        assertEquals("2h 05m", formatDuration(Phone.app, 2 * 60 * MINUTE + 5 * MINUTE + 59_000))
        // 90,061,000 ms is 86,400,000 (one day) plus 3,661,000 (1 h 1 min 1 s), so the result is
        // "1d 1h 01m".
        assertEquals("1d 1h 01m", formatDuration(Phone.app, 90_061_000))
    }

    @Test
    fun calculatesProgressAsAPercentage() {
        // 50 of 200 elapsed is 25%.
        assertEquals(25, NextEventWidget().calculateProgress(0, 200, 50))
    }
}
