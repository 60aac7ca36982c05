package life.lifeos.core.featurekit.telegram

import life.lifeos.core.contracts.TelegramChatMember
import life.lifeos.core.contracts.TelegramChatProfile
import life.lifeos.core.contracts.TelegramChatRights
import life.lifeos.core.contracts.TelegramChatRole
import life.lifeos.core.contracts.TelegramMemberFilter
import life.lifeos.core.contracts.TelegramMemberStatus
import life.lifeos.core.contracts.TelegramPeerKind

/**
 * What the rights an admin holds allow, as the screen presents it.
 */
class TelegramGroupAccess(
    val profile: TelegramChatProfile,
) {
    private val rights: TelegramChatRights? = profile.rights
    private val admins = profile.role == TelegramChatRole.Creator || profile.role == TelegramChatRole.Admin
    val isChannel = profile.peerKind == TelegramPeerKind.Channel
    val isBasicGroup = profile.peerKind == TelegramPeerKind.Group

    /** Who may act on a group at all. */
    val manages = rights != null && (isChannel || isBasicGroup || profile.peerKind == TelegramPeerKind.Supergroup)

    /**
     * In a channel only a creator or admin sees members; elsewhere any role does, and a null role
     * hides them.
     */
    val showsMembers = manages && if (isChannel) admins else profile.role != null

    val showsInvites = manages && rights?.canManageInvites == true

    /**
     * Never shown in a channel, and only when there are default rights to edit.
     */
    val showsPermissions = manages && rights?.canBan == true && !isChannel && profile.defaultRights != null

    val showsEdit = manages && rights?.canChangeInfo == true

    val showsDeleteForAll = manages && rights?.canDeleteChat == true

    /**
     * Not gated by manages; null rights mean no invites.
     */
    val canInvite = rights?.canInvite ?: false

    /** Admins get a rank everywhere but in a basic group. */
    val ranksAdmins = !isBasicGroup

    val promotesAtOnce = isBasicGroup

    /** The filters offered: banned and restricted need the ban right and are never offered in a basic group. */
    val filters: List<TelegramMemberFilter> = buildList {
        addAll(listOf(TelegramMemberFilter.All, TelegramMemberFilter.Admins, TelegramMemberFilter.Bots))
        if (rights?.canBan == true && !isBasicGroup) {
            addAll(listOf(TelegramMemberFilter.Banned, TelegramMemberFilter.Restricted))
        }
    }

    /** What may be done to one member; self and the creator are always off. */
    fun menu(member: TelegramChatMember): List<TelegramMemberMenu> = if (member.isSelf || member.status == TelegramMemberStatus.Creator) {
        emptyList()
    } else {
        // Promotion entries always come before ban entries.
        promotions(member.status) + bans(member.status)
    }

    private fun promotions(status: TelegramMemberStatus): List<TelegramMemberMenu> = when {
        // Without the promote right no promotion entry appears, whatever the status.
        rights?.canPromote != true -> emptyList()
        status == TelegramMemberStatus.Member || status == TelegramMemberStatus.Restricted -> listOf(
            TelegramMemberMenu.Promote,
        )
        // A basic-group admin can only be dismissed, not edited.
        status == TelegramMemberStatus.Admin && isBasicGroup -> listOf(TelegramMemberMenu.DismissAdmin)
        status == TelegramMemberStatus.Admin -> listOf(TelegramMemberMenu.EditAdmin, TelegramMemberMenu.DismissAdmin)
        else -> emptyList()
    }

    private fun bans(status: TelegramMemberStatus): List<TelegramMemberMenu> {
        if (rights?.canBan != true) return emptyList()
        // Restrictions are offered only outside basic groups and channels.
        val restricts = !isBasicGroup && !isChannel
        // For example, a member in a supergroup with the ban right gets Restrict, Kick, Ban; in a
        // basic group only Kick, Ban.
        return when (status) {
            TelegramMemberStatus.Member -> listOfNotNull(
                TelegramMemberMenu.Restrict.takeIf { restricts },
                TelegramMemberMenu.Kick,
                TelegramMemberMenu.Ban,
            )
            TelegramMemberStatus.Restricted -> listOfNotNull(
                TelegramMemberMenu.EditRestriction.takeIf { restricts },
                TelegramMemberMenu.Kick,
                TelegramMemberMenu.Ban,
            )
            // Admins can be kicked or banned but never restricted.
            TelegramMemberStatus.Admin -> listOf(TelegramMemberMenu.Kick, TelegramMemberMenu.Ban)
            TelegramMemberStatus.Banned -> listOf(TelegramMemberMenu.Unban)
            else -> emptyList()
        }
    }
}
