package life.lifeos.feature.connectorartifact.gmail

/** The mailbox selection — a real account or the "Another" sentinel. */
sealed interface GmailMailbox {
    data class Account(val id: String) : GmailMailbox

    /**
     * Has no id, so canAssign stays false while it is picked.
     */
    data object Another : GmailMailbox
}
