package life.lifeos.feature.mail.store

import kotlinx.serialization.Serializable
import life.lifeos.core.contracts.MailAccount

/** Сохранённый список почтовых аккаунтов [MailAccount]. */
@Serializable
data class MailStoredStatus(val accounts: List<MailAccount>)
