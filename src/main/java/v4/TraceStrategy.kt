package v4

/**
 * How a throwable's trace is handled.
 */
interface TraceStrategy

/**
 * The trace strategy used when no other is given.
 */
class DefaultTraceStrategy : TraceStrategy
