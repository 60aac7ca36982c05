/*
 * Models why a connector return ended in error as an open set: nine fixed objects, each holding
 * its wire string in raw, plus Unknown, which wraps any other string. The companion's known list
 * drives of, which returns the first object whose raw matches exactly, or else a new Unknown.
 * Serialization goes through ConnectorReturnReasonSerializer, which decodes with of.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Why a connector return ended in an error state. Raw values that match no
 * known reason are kept as [Unknown].
 */
@Serializable(with = ConnectorReturnReasonSerializer::class)
public sealed interface ConnectorReturnReason {
    public val raw: String

    public data object OrganizationForbidden : ConnectorReturnReason {
        override val raw: String = "organization_forbidden"
    }

    public data object BindingMismatch : ConnectorReturnReason {
        override val raw: String = "binding_mismatch"
    }

    public data object RuntimeUnavailable : ConnectorReturnReason {
        override val raw: String = "runtime_unavailable"
    }

    public data object IdentityFailed : ConnectorReturnReason {
        override val raw: String = "identity_failed"
    }

    public data object ConnectorClientUnconfigured : ConnectorReturnReason {
        override val raw: String = "connector_client_unconfigured"
    }

    public data object ScopeInsufficient : ConnectorReturnReason {
        override val raw: String = "scope_insufficient"
    }

    public data object AttemptUnknown : ConnectorReturnReason {
        override val raw: String = "attempt_unknown"
    }

    public data object BrowserChanged : ConnectorReturnReason {
        override val raw: String = "browser_changed"
    }

    public data object RateLimited : ConnectorReturnReason {
        override val raw: String = "rate_limited"
    }

    public data class Unknown(
        override val raw: String,
    ) : ConnectorReturnReason

    public companion object {
        /**
         * An object left out of this list can never be produced by of, so its raw string would
         * decode as Unknown instead.
         */
        public val known: List<ConnectorReturnReason> = listOf(
            OrganizationForbidden,
            BindingMismatch,
            RuntimeUnavailable,
            IdentityFailed,
            ConnectorClientUnconfigured,
            ScopeInsufficient,
            AttemptUnknown,
            BrowserChanged,
            RateLimited,
        )

        /**
         * Matching is exact and case-sensitive. For example, "rate_limited" gives RateLimited,
         * while "Rate_Limited" gives Unknown("Rate_Limited").
         */
        public fun of(raw: String): ConnectorReturnReason =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
