// Stand-in for the phone's calendar provider (content://com.android.calendar), which only a device
// has: an in-memory SQLite database with the columns of CalendarContract.Calendars and
// CalendarContract.Events that the app reads and filters on. Insert adds a calendar or an event, as
// a calendar app or sync would; query answers from the database.
package calendar

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.CalendarContract.Calendars
import android.provider.CalendarContract.Events

class CalendarProvider : ContentProvider() {

    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE calendars (${Calendars._ID} INTEGER PRIMARY KEY, ${Calendars.CALENDAR_DISPLAY_NAME} TEXT)")
        db.execSQL(
            "CREATE TABLE events (${Events._ID} INTEGER PRIMARY KEY, ${Events.CALENDAR_ID} INTEGER, " +
                "${Events.TITLE} TEXT, ${Events.DTSTART} INTEGER, ${Events.DTEND} INTEGER, " +
                "${Events.DESCRIPTION} TEXT, ${Events.ALL_DAY} INTEGER NOT NULL DEFAULT 0, " +
                "${Events.LAST_SYNCED} INTEGER NOT NULL DEFAULT 0, ${Events.DELETED} INTEGER NOT NULL DEFAULT 0)"
        )
        return true
    }

    /** The table behind calendars/ or events/. */
    private fun table(uri: Uri) = when (uri.pathSegments.firstOrNull()) {
        "calendars" -> "calendars"
        "events" -> "events"
        else -> throw IllegalArgumentException("Unknown URI $uri")
    }

    override fun query(
        uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?
    ): Cursor = db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder)

    override fun insert(uri: Uri, values: ContentValues?): Uri =
        ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, values))

    override fun getType(uri: Uri): String? = null

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int =
        throw UnsupportedOperationException("update")

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int =
        throw UnsupportedOperationException("delete")
}
