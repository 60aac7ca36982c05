package life.lifeos.core.telegram

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull

import life.lifeos.core.contracts.FailureRetry
import life.lifeos.core.contracts.TelegramCommandState
import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.contracts.TelegramFailureDetails
import life.lifeos.core.contracts.TelegramLogin
import life.lifeos.core.contracts.TelegramLoginStep
import life.lifeos.core.contracts.TelegramMediaState
import life.lifeos.core.contracts.TelegramMediaStatus
import life.lifeos.core.contracts.TelegramOutgoing
import life.lifeos.core.contracts.TelegramOutgoingState
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.FailureDetail

/**
 * The structured shape of a refused or failed Telegram write or read.
 */
data class TelegramRefusal(
    val code: String,
    val details: Map<String, FailureDetail>,
    val retry: FailureRetry,
) {
    /** Whether a surface may offer to re-send rather than only to report the failure. */
    val mayOfferRetry: Boolean
        get() = retry == FailureRetry.Safe || retry == FailureRetry.After || retry == FailureRetry.Uncertain

    /**
     * These fallback codes apply when the source carries no failure code of its own.
     */
    companion object {
        const val SEND_FAILED = "telegram_send_failed"
        const val SEND_UNCERTAIN = "telegram_send_uncertain"
        const val ACTION_FAILED = "telegram_action_failed"
        const val ACTION_UNCERTAIN = "telegram_action_uncertain"
        const val LOGIN_FAILED = "telegram_login_failed"
        const val LOGIN_EXPIRED = "telegram_login_expired"
        const val MEDIA_UNAVAILABLE = "telegram_media_unavailable"

        /** A refusal built from a backend failure body. */
        fun of(error: ApiError.Failure): TelegramRefusal {
            val failure = error.failure
            val code = failure.code
            // The backend's retry is used as sent; only the limit table is consulted here.
            return TelegramRefusal(
                code = code,
                details = failure.details.mapValues { detail(it.value) }.withLimit(code),
                retry = failure.retry,
            )
        }

        /** A failed or uncertain send. */
        fun outgoing(outgoing: TelegramOutgoing): TelegramRefusal? {
            val uncertain = outgoing.state == TelegramOutgoingState.Uncertain
            // Every other state yields no refusal.
            if (outgoing.state != TelegramOutgoingState.Failed && !uncertain) return null
            // A code the source carries replaces the fallback, so the retry table is looked up by
            // that code.
            val code = outgoing.failure ?: if (uncertain) SEND_UNCERTAIN else SEND_FAILED
            return status(code, outgoing.failureDetails, uncertain = uncertain)
        }

        /** A failed or uncertain command. */
        fun command(status: TelegramCommandStatus): TelegramRefusal? {
            val uncertain = status.state == TelegramCommandState.Uncertain
            if (status.state != TelegramCommandState.Failed && !uncertain) return null
            val code = status.failure ?: if (uncertain) ACTION_UNCERTAIN else ACTION_FAILED
            return status(code, status.failureDetails, uncertain = uncertain)
        }

        /** A failed or expired login. */
        fun login(login: TelegramLogin): TelegramRefusal? =
            when (login.step) {
                // Login failures are never uncertain. Without a known retry they are After when
                // details are present, otherwise Safe.
                TelegramLoginStep.Failed -> status(login.failure ?: LOGIN_FAILED, login.failureDetails, uncertain = false)
                TelegramLoginStep.Expired -> status(login.failure ?: LOGIN_EXPIRED, login.failureDetails, uncertain = false)
                else -> null
            }

        /** The last refusal the login carries, at whatever step it is. */
        fun loginInput(login: TelegramLogin): TelegramRefusal? =
            login.failure?.let { status(it, login.failureDetails, uncertain = false) }

        /**
         * A request the backend never answered. The backend may have committed it, so this is
         * never safe to repeat as fresh, exactly like an `Uncertain` outgoing.
         */
        fun unanswered(): TelegramRefusal =
            TelegramRefusal(
                code = ACTION_UNCERTAIN,
                details = emptyMap(),
                retry = FailureRetry.Uncertain,
            )

        /** A failed media status. */
        fun media(status: TelegramMediaStatus): TelegramRefusal? =
            if (status.state == TelegramMediaState.Failed) {
                // Media failures carry no details, so the retry is the code's known one or Safe.
                status(status.failure ?: MEDIA_UNAVAILABLE, null, uncertain = false)
            } else {
                null
            }

        private fun status(
            code: String,
            details: TelegramFailureDetails?,
            uncertain: Boolean,
        ): TelegramRefusal {
            // Only the seconds are carried over from the failure details.
            val owned =
                details?.let { mapOf("seconds" to FailureDetail.Number(it.seconds.toDouble())) }
                    ?: emptyMap<String, FailureDetail>()
            // A retry known for the code wins; otherwise an uncertain request stays uncertain,
            // and a known wait means retrying after it.
            val retry =
                TelegramFailures.retries[code]
                    ?: when {
                        // Uncertain wins over a known wait, because the request may already have
                        // gone through.
                        uncertain -> FailureRetry.Uncertain
                        // Non-null details always yield a seconds entry, so their presence alone
                        // means After, even when the wait is zero seconds.
                        owned.isNotEmpty() -> FailureRetry.After
                        else -> FailureRetry.Safe
                    }
            // The limit is added only after the retry is chosen, so a known limit alone never
            // turns Safe into After.
            return TelegramRefusal(code, owned.withLimit(code), retry)
        }

        /** Adds the known limit for this code when the details do not already carry one. */
        private fun Map<String, FailureDetail>.withLimit(code: String): Map<String, FailureDetail> {
            val limit = TelegramFailures.limits[code] ?: return this
            // A limit the backend already sent is kept over the known one.
            if (containsKey("limit")) return this
            return this + ("limit" to FailureDetail.Number(limit.toDouble()))
        }

        /** Maps a JSON detail to a failure detail; anything other than a string, boolean or number becomes an empty string. */
        private fun detail(value: JsonElement): FailureDetail {
            val primitive = value as? JsonPrimitive ?: return FailureDetail.String("")
            // This is checked first, so a quoted "true" or "12" stays a string.
            if (primitive.isString) return FailureDetail.String(primitive.content)
            primitive.booleanOrNull?.let { return FailureDetail.Bool(it) }
            // A JsonNull also lands here and becomes an empty string.
            return primitive.doubleOrNull?.let { FailureDetail.Number(it) } ?: FailureDetail.String("")
        }
    }
}
