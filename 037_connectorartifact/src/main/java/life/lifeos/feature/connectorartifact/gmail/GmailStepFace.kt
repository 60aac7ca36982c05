package life.lifeos.feature.connectorartifact.gmail

import life.lifeos.core.contracts.ConnectorCatalogEntry
import life.lifeos.core.contracts.ConnectorScopeSet
import life.lifeos.core.contracts.ConnectorState

/**
 * The Gmail connector's face inside the consent flow: hidden, asking to connect, or connected
 * with what is connected.
 */
sealed interface GmailStepFace {
    /** Not shown. */
    data object Hidden : GmailStepFace

    /** Ready to begin: the connector is offered and not connected yet, or needs attention. */
    data object Request : GmailStepFace

    /** Connected: the account, and the label set the grant covered. */
    data class Connected(
        val account: String?,
        val scopeSet: ConnectorScopeSet?,
    ) : GmailStepFace

    companion object {
        /**
         * NeedsAttention counts as pending, so a connector that needs attention asks to connect
         * again.
         */
        private val PENDING = setOf(ConnectorState.NotConnected, ConnectorState.NeedsAttention)

        /**
         * The face of one connector's catalog entry: a connected entry shows its non-blank
         * account and its scope set, an offered pending entry asks, anything else stays hidden.
         */
        fun of(entry: ConnectorCatalogEntry?): GmailStepFace = when {
            entry == null -> Hidden
            // Connected is checked before offered, so a connected entry is shown even when it is
            // no longer offered.
            entry.state == ConnectorState.Connected -> Connected(
                account = entry.account?.takeIf { it.isNotBlank() },
                scopeSet = entry.scopeSet,
            )
            entry.offered && entry.state in PENDING -> Request
            else -> Hidden
        }
    }
}
