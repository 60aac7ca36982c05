package life.lifeos.feature.telegramadmin.logic

import life.lifeos.core.contracts.TelegramContact
import life.lifeos.core.contracts.TelegramMemberInvitee
import life.lifeos.core.contracts.TelegramPeerHit
import life.lifeos.core.contracts.TelegramPeerKind
import life.lifeos.core.telegram.TelegramInvitees

/** The pure helpers behind the invite flow: splitting picks into ids and
 *  @usernames, narrowing contacts, filtering search hits and naming the
 *  invitees that were not added. */
object InviteePicks {

    /** The search bar is offered from this count on. */
    const val SEARCH_FROM = 2

    /** The most invitees taken at once. */
    const val LIMIT = 20

    /** Failure codes that may be retried. */
    private val invitable = setOf(
        "telegram_privacy_restricted",
        "telegram_member_not_mutual",
    )

    /** The peers to invite by id, and the @usernames of picks that are not
     *  contacts and carry a non-blank username. The order of [picks] is kept. */
    fun invitees(picks: List<Pick>): TelegramInvitees {
        // Only non-contacts with a non-blank username are invited by @username. Every other pick,
        // contacts included, goes by peer id.
        val byName = picks.filter { !it.contact && !it.username.isNullOrBlank() }
        // The minus drops every pick equal to one in byName, so no pick lands in both lists.
        return TelegramInvitees(
            members = (picks - byName.toSet()).map { it.peer },
            usernames = byName.mapNotNull { it.username },
        )
    }

    /** Narrows [all] client-side by name or username; a leading "@" in
     *  [query] is ignored. */
    fun contacts(all: List<TelegramContact>, query: String): List<TelegramContact> {
        // Only one leading "@" is dropped, after trimming: " @Ann " becomes "ann".
        val needle = query.trim().removePrefix("@").lowercase()
        // A blank or "@"-only query leaves the list unfiltered.
        if (needle.isEmpty()) return all
        // This is a case-insensitive substring match. A contact without a username can match only
        // by name.
        return all.filter { contact ->
            contact.name.lowercase().contains(needle) ||
                contact.username?.lowercase()?.contains(needle) == true
        }
    }

    /** The users and bots Telegram found that are not already among [contacts]. */
    fun found(hits: List<TelegramPeerHit>, contacts: List<TelegramContact>): List<TelegramPeerHit> {
        // Search hits already among the contacts are dropped, so no peer is listed twice.
        val known = contacts.map { it.peer }.toSet()
        return hits.filter {
            (it.kind == TelegramPeerKind.User || it.kind == TelegramPeerKind.Bot) &&
                it.peer !in known
        }
    }

    /** The invitees who did not make it, named by the matching pick's title
     *  where there is one. */
    fun notAdded(invitees: List<TelegramMemberInvitee>, picks: List<Pick>): List<NotAdded> =
        invitees.mapNotNull { added ->
            val failure = added.failure ?: return@mapNotNull null
            // The failed invitee may be a peer or a username. The first pick that matches either
            // way names it.
            val pick = picks.firstOrNull {
                it.peer == added.invitee || it.username.equals(added.invitee, ignoreCase = true)
            }
            // Without a matching pick, the raw invitee is shown. Only the two listed codes are
            // marked retryable.
            NotAdded(
                title = pick?.title ?: added.invitee,
                code = failure,
                invitesInstead = failure in invitable,
            )
        }
}
