package life.lifeos.feature.telegramadmin.model

import life.lifeos.core.contracts.TelegramInviteLink
import life.lifeos.core.contracts.TelegramInviteList

/**
 * The invite inventory, aligned to what was actually READ — never guessed.
 *
 * [revoked] is empty until the revoked read has succeeded, and [revokedFailure]
 * carries the failure text of that read instead of fabricating history.
 */
data class InviteBook(
    val primary: TelegramInviteLink?,
    val additional: List<TelegramInviteLink>,
    val revoked: List<TelegramInviteLink>,
    val revokedFailure: String? = null,
) {
    /** Looks up an active invite (the primary or an additional one) by its link. */
    fun find(link: String): TelegramInviteLink? = (listOfNotNull(primary) + additional).firstOrNull { it.link == link }

    companion object {
        fun of(
            active: List<TelegramInviteLink>,
            revoked: Outcome<TelegramInviteList>,
        ): InviteBook {
            // Entries flagged revoked in the active read are dropped here, so revoked history
            // comes only from the revoked read. If several primaries appear, only the first is
            // kept, and the rest are not moved into additional.
            val primary = active.firstOrNull { it.primary && !it.revoked }
            val additional = active.filter { !it.primary && !it.revoked }
            // Revoked entries are filled only from a Done outcome; any other outcome leaves them
            // empty, and only Failed sets the failure text.
            return InviteBook(
                primary = primary,
                additional = additional,
                revoked = (revoked as? Outcome.Done)?.value?.invites.orEmpty(),
                revokedFailure = (revoked as? Outcome.Failed)?.text,
            )
        }
    }
}
