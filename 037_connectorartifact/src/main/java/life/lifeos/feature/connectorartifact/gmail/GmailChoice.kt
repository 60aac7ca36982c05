package life.lifeos.feature.connectorartifact.gmail

import life.lifeos.core.contracts.ConnectorScopeSet
import life.lifeos.core.contracts.ConnectorState
import life.lifeos.core.contracts.ConnectorView
import life.lifeos.core.contracts.ConnectorViewClient
import life.lifeos.core.contracts.MailAccount

/**
 * Pick defaults — real Gmail mailbox, default scope from contract.
 */
class GmailChoice(
    val view: ConnectorView,
    val mailboxes: List<MailAccount>,
    picks: GmailPicks,
) {
    val connected: Boolean = view.state == ConnectorState.Connected
    val needsAttention: Boolean = view.state == ConnectorState.NeedsAttention
    val notConnected: Boolean = view.state == ConnectorState.NotConnected
    private val lifeosClient: Boolean
        get() = view.client == ConnectorViewClient.Lifeos

    /** Scope: a connected account's own; else a valid pick; else defaults from the contract. */
    val scope: ConnectorScopeSet? =
        if (connected) {
            // A connected view ignores picks and uses its own scope set, which may be null.
            view.scopeSet
        } else {
            val picked = picks.scope
            when {
                // A pick missing from view.scopeSets is dropped, so the default applies instead.
                picked != null && picked in view.scopeSets -> picked
                else -> defaultScope(view.scopeSets)
            }
        }

    val scopesShown: Boolean =
        when {
            // Unavailable hides scopes even when sets exist. A connected view shows them only if
            // it has a scope set.
            view.state == ConnectorState.Unavailable -> false
            connected -> view.scopeSet != null
            else -> lifeosClient && view.scopeSets.isNotEmpty()
        }

    /** Mailbox: a live pick or the first real account; "Another" is kept when picked. */
    val mailbox: GmailMailbox? =
        when (val pick = picks.mailbox) {
            // An Account pick whose id is no longer listed falls back to the first account. With
            // no accounts the result is null.
            GmailMailbox.Another -> GmailMailbox.Another
            else ->
                (mailboxes.firstOrNull { it.id == (pick as? GmailMailbox.Account)?.id }
                    ?: mailboxes.firstOrNull())?.let { GmailMailbox.Account(it.id) }
        }

    /**
     * Only a not-connected view offers the mailbox choice.
     */
    val mailboxesShown: Boolean = notConnected && mailboxes.isNotEmpty()

    /** Assignment needs a real account and a scope. */
    val canAssign: Boolean = mailboxesShown && mailbox is GmailMailbox.Account && scope != null

    /** The scope to sign in with, only when the Lifeos client offers scope sets. */
    val signInScope: ConnectorScopeSet? =
        if (lifeosClient && view.scopeSets.isNotEmpty()) scope else null

    /**
     * A blank account name falls back to the address of the mailbox matching mailboxId.
     */
    val account: String? =
        view.account?.takeIf { it.isNotBlank() }
            ?: view.mailboxId?.let { id -> mailboxes.firstOrNull { it.id == id }?.address }

    /**
     * Prefers read-and-send when it is offered; otherwise the first offered set.
     */
    private companion object {
        fun defaultScope(sets: List<ConnectorScopeSet>): ConnectorScopeSet? =
            when {
                // An empty list gives null, which keeps canAssign false.
                ConnectorScopeSet.ReadSend in sets -> ConnectorScopeSet.ReadSend
                else -> sets.firstOrNull()
            }
    }
}
