/*
 * Converts media failure codes to and from their raw wire strings. Each known code is a singleton
 * data object with a fixed raw string, and any other string becomes an Unknown that keeps it
 * unchanged. Decoding runs through the companion's of, which searches the known list, and
 * MediaFailureCodeSerializer is built from of and raw. A new code needs both an object and an
 * entry in known; otherwise of turns its string into Unknown.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * Closed wire vocabulary for media failures. An unknown value is preserved as data ([Unknown]),
 * never remapped or thrown at decode.
 */
@Serializable(with = MediaFailureCodeSerializer::class)
public sealed interface MediaFailureCode {
    /**
     * The exact wire string. Because Unknown is a data class, two Unknowns are equal when their
     * raw strings match.
     */
    public val raw: String

    // Policy
    public data object QuotaExhausted : MediaFailureCode { override val raw: String = "quota_exhausted" }
    public data object GrantRefused : MediaFailureCode { override val raw: String = "grant_refused" }
    public data object CapabilityUnavailable : MediaFailureCode { override val raw: String = "capability_unavailable" }
    public data object UnsupportedMedia : MediaFailureCode { override val raw: String = "unsupported_media" }

    // Reference
    public data object MediaReferenceInvalid : MediaFailureCode { override val raw: String = "media_reference_invalid" }
    public data object MediaReferenceUnavailable : MediaFailureCode { override val raw: String = "media_reference_unavailable" }

    // Provider
    public data object ProviderRefused : MediaFailureCode { override val raw: String = "provider_refused" }
    public data object ProviderContentRefused : MediaFailureCode { override val raw: String = "provider_content_refused" }
    public data object ProviderJobFailed : MediaFailureCode { override val raw: String = "provider_job_failed" }
    /**
     * This is a separate code from QuotaExhausted, with a different raw string, so each one
     * decodes to its own object.
     */
    public data object ProviderQuotaExhausted : MediaFailureCode { override val raw: String = "provider_quota_exhausted" }
    public data object ProviderUnavailable : MediaFailureCode { override val raw: String = "provider_unavailable" }
    public data object ProviderTimeout : MediaFailureCode { override val raw: String = "provider_timeout" }

    // Result
    public data object ResultRejected : MediaFailureCode { override val raw: String = "result_rejected" }
    public data object ResultTooLarge : MediaFailureCode { override val raw: String = "result_too_large" }
    public data object ResultStorageUnavailable : MediaFailureCode { override val raw: String = "result_storage_unavailable" }

    // Runtime
    public data object RuntimeFailed : MediaFailureCode { override val raw: String = "runtime_failed" }
    public data object RuntimeCancelled : MediaFailureCode { override val raw: String = "runtime_cancelled" }
    public data object RuntimeOutcomeUncertain : MediaFailureCode { override val raw: String = "runtime_outcome_uncertain" }
    public data object QueueExpired : MediaFailureCode { override val raw: String = "queue_expired" }

    /** An unknown raw value, preserved verbatim. */
    public data class Unknown(override val raw: String) : MediaFailureCode

    public companion object {
        /**
         * All raw strings here are distinct, so the order of this list does not change what of
         * returns. Any object left out of this list comes back from of as Unknown(raw), not as
         * itself.
         */
        public val known: List<MediaFailureCode> =
            listOf(
                QuotaExhausted,
                GrantRefused,
                CapabilityUnavailable,
                UnsupportedMedia,
                MediaReferenceInvalid,
                MediaReferenceUnavailable,
                ProviderRefused,
                ProviderContentRefused,
                ProviderJobFailed,
                ProviderQuotaExhausted,
                ProviderUnavailable,
                ProviderTimeout,
                ResultRejected,
                ResultTooLarge,
                ResultStorageUnavailable,
                RuntimeFailed,
                RuntimeCancelled,
                RuntimeOutcomeUncertain,
                QueueExpired,
            )

        /**
         * Scans the 19 known entries for an exact, case-sensitive match. For example,
         * "provider_timeout" gives ProviderTimeout, while "Provider_Timeout" gives
         * Unknown("Provider_Timeout").
         */
        public fun of(raw: String): MediaFailureCode = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
