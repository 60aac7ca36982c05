package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * The closed set of refusal reasons for issuing a service key.
 *
 * [raw] is the exact wire token.
 *
 * [Unknown] is the forward-compatible sink (same [OpenEnumSerializer] contract
 * as the other open enums).
 */
@Serializable(with = ServiceKeyRefusalSerializer::class)
sealed interface ServiceKeyRefusal {
    /** The wire token (`service_key_scope_missing`, `service_key_declined`, …). */
    val raw: String

    /** The requested scope is not covered. */
    data object ServiceKeyScopeMissing : ServiceKeyRefusal { override val raw = "service_key_scope_missing" }

    /** The service is not recognized. */
    data object ServiceKeyServiceUnknown : ServiceKeyRefusal { override val raw = "service_key_service_unknown" }

    /** The requested label already exists. */
    data object ServiceKeyLabelExists : ServiceKeyRefusal { override val raw = "service_key_label_exists" }

    /** The request was declined. */
    data object ServiceKeyDeclined : ServiceKeyRefusal { override val raw = "service_key_declined" }

    /** The input timed out. */
    data object ServiceKeyInputTimeout : ServiceKeyRefusal { override val raw = "service_key_input_timeout" }

    /** The page refused the request. */
    data object ServiceKeyPageRefused : ServiceKeyRefusal { override val raw = "service_key_page_refused" }

    /** The key value was not a single value. */
    data object ServiceKeyValueNotSingle : ServiceKeyRefusal { override val raw = "service_key_value_not_single" }

    /** Redaction of the key value is not available. */
    data object ServiceKeyRedactionUnavailable : ServiceKeyRefusal { override val raw = "service_key_redaction_unavailable" }

    /** Issuing the key was interrupted. */
    data object ServiceKeyIssueInterrupted : ServiceKeyRefusal { override val raw = "service_key_issue_interrupted" }

    /** The key could not be written. */
    data object ServiceKeyWriteFailed : ServiceKeyRefusal { override val raw = "service_key_write_failed" }

    /** A value this build's vocabulary does not recognize. [raw] preserved. */
    data class Unknown(override val raw: String) : ServiceKeyRefusal

    companion object {
        /**
         * Every data object must be listed here, or its token decodes to Unknown, which is not
         * equal to that object. If two entries shared a token, the earlier one would win.
         */
        val known: List<ServiceKeyRefusal> = listOf(
            ServiceKeyScopeMissing, ServiceKeyServiceUnknown, ServiceKeyLabelExists,
            ServiceKeyDeclined, ServiceKeyInputTimeout, ServiceKeyPageRefused,
            ServiceKeyValueNotSingle, ServiceKeyRedactionUnavailable,
            ServiceKeyIssueInterrupted, ServiceKeyWriteFailed,
        )

        /**
         * Exact, case-sensitive match on the wire token; anything else, including an empty string,
         * becomes Unknown carrying the token unchanged, so decode then encode gives back the same
         * string.
         */
        fun of(raw: String): ServiceKeyRefusal = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
