package life.lifeos.feature.connectorartifact.gmail

import life.lifeos.core.contracts.ConnectorScopeSet

/**
 * What the form holds between loads: the mailbox pick and the label-set pick.
 */
data class GmailPicks(
    val mailbox: GmailMailbox? = null,
    /** The label set to assign. */
    val scope: ConnectorScopeSet? = null,
)
