/*
 * Models a mail label kind as an open set, so an unrecognised raw string is kept in Unknown and no
 * decoding error is raised.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = MailLabelKindSerializer::class)
sealed interface MailLabelKind {
    val raw: String

    data object System : MailLabelKind { override val raw = "system" }
    data object User : MailLabelKind { override val raw = "user" }
    data class Unknown(override val raw: String) : MailLabelKind

    companion object {
        val known: List<MailLabelKind> = listOf(System, User)
        /**
         * "user" gives User, while "custom" gives Unknown("custom") with raw unchanged.
         */
        fun of(raw: String): MailLabelKind = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
