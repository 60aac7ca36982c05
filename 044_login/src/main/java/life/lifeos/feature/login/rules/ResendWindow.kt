package life.lifeos.feature.login.rules

import java.time.Duration
import java.time.Instant

import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull

import life.lifeos.core.network.ApiError

/**
 * A resend cooldown pinned to an instant. The remaining seconds are derived from the clock rather
 * than ticked down. Sending the code starts [SECONDS]; an inline retry (the `rate_limited` refusal)
 * restarts it from the refusal's own figure instead.
 */
data class ResendWindow(val deadline: Instant? = null) {

    /** Whole seconds left at [now]; zero once the window has elapsed or was never started. */
    fun remaining(now: Instant): Int {
        val due = deadline ?: return 0
        // Negative once the deadline lies before now.
        val millis = Duration.between(now, due).toMillis()
        // Rounds up so the count shows 1 until the deadline has truly passed: 1,001 ms left gives
        // (1,001 + 999) / 1,000 = 2 seconds.
        return if (millis <= 0) 0 else ((millis + MILLIS_PER_SECOND - 1) / MILLIS_PER_SECOND).toInt()
    }

    /** Start (or restart) the wait [seconds] from [now]. */
    fun start(
        now: Instant,
        seconds: Int = SECONDS,
    ): ResendWindow = ResendWindow(now.plusSeconds(seconds.toLong()))

    /** No wait: the code may be sent at once. */
    fun reset(): ResendWindow = ResendWindow()

    companion object {
        /** The server's refusal code for a resend inside this window. */
        const val RATE_LIMITED_CODE = "rate_limited"

        /** The default wait, also used when a refusal carries no usable figure of its own. */
        const val SECONDS = 60

        /** Whether a sign-in failure refused an inline resend: only a `rate_limited` code while resending. */
        fun refusesInline(
            code: String?,
            resending: Boolean,
        ): Boolean = resending && code == RATE_LIMITED_CODE

        /**
         * How long to wait when the server refused a resend early. The figure rides as a numeric
         * `retryAfterSeconds` detail on the failure; when it is missing or not positive, this falls
         * back to [SECONDS].
         */
        fun retryAfterSeconds(failure: ApiError): Int {
            // Any error other than a failure, or one with no details, yields null here and so the
            // default wait.
            val told = (failure as? ApiError.Failure)?.failure?.details?.get("retryAfterSeconds")
            // A non-integer detail such as "abc" or 2.5, or a value of zero or below, falls back
            // to 60.
            return (told as? JsonPrimitive)?.intOrNull?.takeIf { it > 0 } ?: SECONDS
        }

        private const val MILLIS_PER_SECOND = 1_000L
    }
}
