package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Local rejection reason for return urls delivered to the app. Raw values
 * that match no known refusal are kept as [Unknown].
 */
@Serializable(with = ConnectorReturnRefusalSerializer::class)
public sealed interface ConnectorReturnRefusal {
    public val raw: String

    /**
     * These share raw strings with the matching ConnectorReturnReason objects but are a separate
     * type. The declared field type decides which one a string becomes.
     */
    public data object AttemptUnknown : ConnectorReturnRefusal {
        override val raw: String = "attempt_unknown"
    }

    public data object BrowserChanged : ConnectorReturnRefusal {
        override val raw: String = "browser_changed"
    }

    public data object RateLimited : ConnectorReturnRefusal {
        override val raw: String = "rate_limited"
    }

    public data class Unknown(
        override val raw: String,
    ) : ConnectorReturnRefusal

    public companion object {
        /**
         * Every named object must appear here, because of searches only this list.
         */
        public val known: List<ConnectorReturnRefusal> = listOf(
            AttemptUnknown,
            BrowserChanged,
            RateLimited,
        )

        public fun of(raw: String): ConnectorReturnRefusal =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
