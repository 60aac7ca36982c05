package life.lifeos.feature.mail.settings

import life.lifeos.core.contracts.MailAccount

/**
 * State of the mail account disconnect flow.
 */
data class DisconnectState(
    val confirming: MailAccount? = null,
    val consequences: String? = null,
    val preparing: Boolean = false,
    val busy: Boolean = false,
    val failure: String? = null,
)
