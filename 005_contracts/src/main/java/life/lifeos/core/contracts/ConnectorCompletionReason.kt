/*
 * Models connector completion reasons as named objects with fixed wire strings, plus an Unknown
 * that keeps any other string, so unrecognised values survive decoding and re-encoding through of
 * and raw.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Reason for connector completion. Open enum:
 * unknown values become Unknown.
 */
@Serializable(with = ConnectorCompletionReasonSerializer::class)
public sealed interface ConnectorCompletionReason {
    public val raw: String

    public data object OrganizationForbidden : ConnectorCompletionReason { override val raw: String = "organization_forbidden" }
    public data object BindingMismatch : ConnectorCompletionReason { override val raw: String = "binding_mismatch" }
    public data object RuntimeUnavailable : ConnectorCompletionReason { override val raw: String = "runtime_unavailable" }
    public data object IdentityFailed : ConnectorCompletionReason { override val raw: String = "identity_failed" }
    public data object ConnectorClientUnconfigured : ConnectorCompletionReason { override val raw: String = "connector_client_unconfigured" }
    public data object ScopeInsufficient : ConnectorCompletionReason { override val raw: String = "scope_insufficient" }
    /**
     * If built directly with a known string, it is not equal to the matching named object, so go
     * through of to normalise.
     */
    public data class Unknown(override val raw: String) : ConnectorCompletionReason

    public companion object {
        /**
         * Only entries listed here are matched by of, and a new named reason left out of this list
         * parses as Unknown.
         */
        public val known: List<ConnectorCompletionReason> = listOf(
            OrganizationForbidden,
            BindingMismatch,
            RuntimeUnavailable,
            IdentityFailed,
            ConnectorClientUnconfigured,
            ScopeInsufficient,
        )

        /**
         * Exact, case-sensitive match on raw: "scope_insufficient" gives ScopeInsufficient, but
         * "Scope_Insufficient" becomes Unknown("Scope_Insufficient").
         */
        public fun of(raw: String): ConnectorCompletionReason = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
