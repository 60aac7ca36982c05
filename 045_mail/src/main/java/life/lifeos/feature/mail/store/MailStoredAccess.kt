package life.lifeos.feature.mail.store

import kotlinx.serialization.Serializable
import life.lifeos.core.contracts.MailAccount

/**
 * The cached access answer: whether mail is granted, and the registered accounts.
 */
@Serializable
data class MailStoredAccess(
    val granted: Boolean,
    val accounts: List<MailAccount>,
)
