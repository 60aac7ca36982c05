/*
 * Represents every failure the network layer reports as one sealed exception type. Errors arrive
 * either by wrapping a thrown error or by decoding an error response body. Each variant maps to a
 * stable log string and a retry hint. The object variants are shared instances that are thrown
 * repeatedly.
 */
package life.lifeos.core.network

import life.lifeos.core.contracts.ApiFailure
import life.lifeos.core.contracts.FailureRetry
import life.lifeos.core.contracts.contractJson

/**
 * A true shared flag turns off suppression and writable stack traces, so a reused singleton
 * carries no trace from a single throw and gathers no suppressed exceptions.
 */
sealed class ApiError private constructor(
    shared: Boolean = false,
) : Exception(null, null, !shared, !shared) {
    data object SessionChanged : ApiError(true)

    /** The server reported the client upgrade code. */
    data object UpgradeRequired : ApiError(true)

    data object SignInRequired : ApiError(true)

    data class Transport(val reason: TransportFailure) : ApiError(false)

    data class Failure(val failure: ApiFailure) : ApiError(false)

    /** The server refused to refresh the session. */
    data class RefreshRefused(val failure: ApiFailure) : ApiError(false)

    data class UnexpectedStatus(val status: Int) : ApiError(false)

    data class Decoding(val type: String, val detail: String) : ApiError(false) {
        companion object {
            fun of(type: String, error: Throwable): Decoding = Decoding(type, DecodingDetail.of(error))
        }
    }

    /**
     * The message is the stable log reason, so logs never carry free text.
     */
    override val message: String
        get() = logReason

    /** The server's failure code, when this is a [Failure]. */
    val code: String?
        get() = (this as? Failure)?.failure?.code

    /**
     * Relies on data class equality: any Transport whose reason is Cancelled equals the newly
     * built instance.
     */
    val isCancellation: Boolean
        get() = this == Transport(TransportFailure.Cancelled)

    /** The stable reason to land in a structured log. */
    val logReason: String
        get() =
            when (this) {
                is Failure -> failure.code
                is RefreshRefused -> "refresh_refused_${failure.code}"
                is UnexpectedStatus -> "status_$status"
                is Transport -> "transport_${reason.rawValue}"
                is Decoding -> "decoding_$type"
                SignInRequired -> "sign_in_required"
                SessionChanged -> "session_changed"
                UpgradeRequired -> "client_upgrade_required"
            }

    /**
     * For an unexpected status, only server errors may offer a retry: 503 gives true and 404 gives
     * false.
     */
    val mayOfferRetry: Boolean
        get() =
            when (this) {
                is Failure -> failure.offersRetry
                is RefreshRefused -> failure.offersRetry
                is Transport -> reason != TransportFailure.Cancelled
                is UnexpectedStatus -> status >= 500
                is Decoding, SignInRequired, SessionChanged, UpgradeRequired -> false
            }

    /** True for a transport failure that is neither a cancellation nor [TransportFailure.Other]. */
    internal val losesEntry: Boolean
        get() = this is Transport && reason != TransportFailure.Cancelled && reason != TransportFailure.Other

    companion object {
        // Error codes as the server sends them.
        const val upgradeCode: String = "client_upgrade_required"
        const val sessionInvalidCode: String = "session_invalid"
        const val refreshStaleCode: String = "refresh_stale"

        /** Passes an [ApiError] through and wraps anything else as a [Transport] failure. */
        fun wrap(error: Throwable): ApiError = error as? ApiError ?: Transport(TransportFailure.of(error))

        /**
         * If the body does not decode as an ApiFailure, this returns UnexpectedStatus with the
         * HTTP status instead of throwing. kotlinx SerializationException is an
         * IllegalArgumentException.
         */
        fun from(response: HTTPResponse): ApiError {
            val failure =
                try {
                    contractJson.decodeFromString(ApiFailure.serializer(), response.body.decodeToString())
                } catch (e: IllegalArgumentException) {
                    return UnexpectedStatus(response.status)
                }
            return if (failure.code == upgradeCode) UpgradeRequired else Failure(failure)
        }
    }
}

/**
 * Only the Safe and After retry values count as offering a retry.
 */
private val ApiFailure.offersRetry: Boolean
    get() = retry == FailureRetry.Safe || retry == FailureRetry.After
