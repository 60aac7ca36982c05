package life.lifeos.feature.mail.store

import kotlinx.serialization.Serializable
import life.lifeos.core.contracts.MailThreadSummary

/** Сохранённый список тредов вместе с числом страниц. */
@Serializable
internal data class MailStoredList(val threads: List<MailThreadSummary>, val pages: Int)
