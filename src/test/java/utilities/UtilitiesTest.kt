/*
 * Checks the small utility classes: enum entry lists built from an array, temp files in the cache
 * folder, and throwable suppressors. Each test uses the Robolectric application or plain values
 * and does not depend on the others.
 */
package utilities

import enums.enumEntries
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import storage.TempFileFactory
import throwables.ThrowableSuppressor
import throwables.android.AndroidThrowableSuppressor

@RunWith(RobolectricTestRunner::class)
class UtilitiesTest {
    /**
     * NIGHT is kept out of the entries array so the lookups of a constant that is absent can be
     * checked.
     */
    private enum class Shift { EARLY, LATE, NIGHT }

    @Test
    fun enumEntriesLookUpByOrdinal() {
        // The array order EARLY, LATE matches the ordinals, as enumEntries requires.
        val entries = enumEntries(arrayOf(Shift.EARLY, Shift.LATE))
        assertEquals(2, entries.size)
        assertEquals(Shift.LATE, entries[1])
        assertTrue(entries.contains(Shift.LATE))
        assertFalse(entries.contains(Shift.NIGHT))
        assertEquals(1, entries.indexOf(Shift.LATE))
        assertEquals(-1, entries.indexOf(Shift.NIGHT))
        // Index 2 lies past the two entries, even though NIGHT's ordinal is 2.
        assertThrows(IndexOutOfBoundsException::class.java) { entries[2] }
    }

    @Test
    fun tempFilesAreDistinctPathsInTheCacheFolder() {
        val context = RuntimeEnvironment.getApplication()
        val first = TempFileFactory.createTempFile(context)
        val second = TempFileFactory.createTempFile(context)
        // Two calls give different files.
        assertNotEquals(first, second)
        assertEquals(context.cacheDir, first.parentFile)
        // The file's path is given, but nothing is written to disk yet.
        assertFalse(first.exists())
    }

    @Test
    fun suppressorsRecordTheSuppressedThrowable() {
        // Both suppressor types are used through anonymous subclasses and must give the same
        // result.
        for (suppressor in listOf(object : ThrowableSuppressor() {}, object : AndroidThrowableSuppressor() {})) {
            val cause = IllegalStateException()
            val exception = RuntimeException()
            suppressor.addSuppressed(cause, exception)
            // The exception is recorded on the cause exactly once.
            assertEquals(listOf(exception), cause.suppressed.toList())
        }
    }
}
