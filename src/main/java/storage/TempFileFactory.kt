/*
 * Returns a File in the cache directory named by a random UUID, without creating it on disk.
 */
package storage

import android.content.Context

import java.io.File
import java.util.UUID

object TempFileFactory {

    fun createTempFile(context: Context): File {
        return File(
            context.cacheDir,
            UUID.randomUUID().toString()
        )
    }
}
