package life.lifeos.core.sync.alerts

import life.lifeos.core.network.ApiError

/**
 * One owner's alert **presentation**: the body + its optional retry. An item starts without an
 * action; [retrying] adds the action title and its retry together.
 *
 * Equality and hash code leave out the retry lambda.
 *
 * `isConnection` is set only by [Companion.failure] for a connection failure, which also makes the
 * alert last until resolved.
 */
class AlertItem private constructor(
    val key: String,
    val tone: AlertLevel,
    val text: String,
    val actionTitle: String?,
    val isConnection: Boolean,
    val lifetime: AlertLifetime,
    val retry: (suspend () -> Unit)?,
) {
    /**
     * A plain item has no action, is not a connection alert and lasts 10 seconds.
     */
    constructor(key: String, tone: AlertLevel, text: String) :
        this(key, tone, text, null, false, AlertLifetime.Seconds(10), null)

    /** This body, PLUS a retry action titled [title]. */
    fun retrying(title: String, retry: suspend () -> Unit): AlertItem =
        copy(actionTitle = title, retry = retry)

    /** Override the lifetime (e.g. [AlertLifetime.UntilResolved]). */
    fun lasting(lifetime: AlertLifetime): AlertItem = copy(lifetime = lifetime)

    /**
     * Key, tone, text and isConnection always carry over, so retrying or lasting cannot make or
     * unmake a connection alert.
     */
    private fun copy(
        actionTitle: String? = this.actionTitle,
        lifetime: AlertLifetime = this.lifetime,
        retry: (suspend () -> Unit)? = this.retry,
    ): AlertItem = AlertItem(key, tone, text, actionTitle, isConnection, lifetime, retry)

    /**
     * The retry lambda is left out, so items that differ only in their retry compare equal.
     */
    override fun equals(other: Any?): Boolean = other is AlertItem && key == other.key &&
        tone == other.tone && text == other.text && actionTitle == other.actionTitle &&
        isConnection == other.isConnection && lifetime == other.lifetime

    /**
     * Uses the same fields as equals, keeping the two consistent.
     */
    override fun hashCode(): Int =
        listOf(key, tone, text, actionTitle, isConnection, lifetime).hashCode()

    override fun toString(): String = "AlertItem($key, $tone, connection=$isConnection)"

    companion object {
        /**
         * A failure's alert. A connection failure gives a connection alert that lasts until
         * resolved; any other failure gives a timed alert with [tone].
         */
        fun failure(
            error: ApiError,
            key: String,
            text: String,
            tone: AlertLevel = AlertLevel.Error,
        ): AlertItem = if (error.isConnectionFailure) {
            // The tone argument is ignored here, and a connection alert is always Error.
            connectionLoss(key, text)
        } else {
            AlertItem(key, tone, text)
        }

        /**
         * The only path that sets isConnection to true.
         */
        private fun connectionLoss(key: String, text: String): AlertItem =
            AlertItem(key, AlertLevel.Error, text, null, true, AlertLifetime.UntilResolved, null)
    }
}

/**
 * The verified disconnect: a transport failure that ISN'T a cancellation. The ONLY condition that
 * produces [AlertItem.isConnection].
 */
val ApiError.isConnectionFailure: Boolean
    get() = this is ApiError.Transport && !isCancellation

/** [isConnectionFailure] in the call form most screens use. */
@JvmName("isConnectionFailureCall")
fun ApiError.isConnectionFailure(): Boolean = isConnectionFailure

/** [isConnectionFailure] with the error as argument, for plain calls and function references. */
@JvmName("isConnectionFailureOf")
fun isConnectionFailure(error: ApiError): Boolean = error.isConnectionFailure
