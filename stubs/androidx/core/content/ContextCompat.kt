// Stand-in for androidx.core's ContextCompat, which no registry reached here serves: only the
// member that this app calls, answered by the context's own permission check.
package androidx.core.content

import android.content.Context

object ContextCompat {
    @JvmStatic
    fun checkSelfPermission(context: Context, permission: String): Int =
        context.checkSelfPermission(permission)
}
