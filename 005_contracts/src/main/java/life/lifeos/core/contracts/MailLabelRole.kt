/*
 * Models mail label roles as fixed singletons plus an Unknown wrapper, each carrying a raw string.
 * The of function turns a raw string into a role, and the serializer is built from of and raw.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Roles a mail label may carry. Open: raw values that match no known role
 * are kept as [Unknown].
 */
@Serializable(with = MailLabelRoleSerializer::class)
sealed interface MailLabelRole {
    /**
     * The string that of compares against; every known singleton has a distinct value, so at most
     * one can match.
     */
    val raw: String
    data object Inbox : MailLabelRole { override val raw = "inbox" }
    data object Starred : MailLabelRole { override val raw = "starred" }
    data object Important : MailLabelRole { override val raw = "important" }
    data object Sent : MailLabelRole { override val raw = "sent" }
    data object Drafts : MailLabelRole { override val raw = "drafts" }
    data object Spam : MailLabelRole { override val raw = "spam" }
    data object Trash : MailLabelRole { override val raw = "trash" }
    data object Unread : MailLabelRole { override val raw = "unread" }
    data object CategoryPersonal : MailLabelRole { override val raw = "category_personal" }
    data object CategorySocial : MailLabelRole { override val raw = "category_social" }
    data object CategoryPromotions : MailLabelRole { override val raw = "category_promotions" }
    data object CategoryUpdates : MailLabelRole { override val raw = "category_updates" }
    data object CategoryForums : MailLabelRole { override val raw = "category_forums" }
    /**
     * Building Unknown("inbox") directly gives a value that is not equal to Inbox; of never
     * produces it.
     */
    data class Unknown(override val raw: String) : MailLabelRole

    companion object {
        /**
         * of searches only this list, so a singleton left out of it would come back as Unknown.
         */
        val known: List<MailLabelRole> = listOf(
            Inbox, Starred, Important, Sent, Drafts, Spam, Trash, Unread,
            CategoryPersonal, CategorySocial, CategoryPromotions, CategoryUpdates, CategoryForums,
        )

        /**
         * Matching is exact and case-sensitive: "Inbox" yields Unknown("Inbox"), not Inbox.
         */
        fun of(raw: String): MailLabelRole = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
