package throwables

import v4.DefaultTraceStrategy
import v4.TraceStrategy

import java.lang.reflect.Method

/**
 * Adds suppressed throwables through reflection and creates the default [TraceStrategy].
 */
internal abstract class ThrowableSuppressor() {
    /**
     * Suppresses the second throwable into the first one.
     */
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // If no matching method was found, nothing happens and the exception is not recorded.
        SuppressionReflection.addSuppressedMethod?.invoke(cause, exception)
    }

    /**
     * Constructs a new instance of the default [TraceStrategy].
     */
    open fun createTraceStrategy(): TraceStrategy = DefaultTraceStrategy()

    /**
     * Looks up Throwable's addSuppressed and getSuppressed methods by reflection.
     */
    private object SuppressionReflection {
        val addSuppressedMethod: Method?

        val getSuppressedMethod: Method?

        init {
            // Runs once, on first use of this object; covers public methods, inherited ones
            // included.
            val throwableMethods = Throwable::class.java.methods
            addSuppressedMethod = throwableMethods.firstOrNull {
                // Requires exactly one Throwable parameter, so an overload with other parameter
                // types is never picked.
                it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java
            }
            getSuppressedMethod = throwableMethods.firstOrNull {
                it.name == "getSuppressed"
            }
        }

    }
}
