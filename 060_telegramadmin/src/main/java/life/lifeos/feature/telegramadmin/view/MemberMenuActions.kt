package life.lifeos.feature.telegramadmin.view

import life.lifeos.core.contracts.TelegramChatMember
import life.lifeos.core.featurekit.telegram.TelegramGroupAccess
import life.lifeos.core.featurekit.telegram.TelegramMemberMenu

/**
 * Groups the callbacks shared by every menu item above a member's row; the
 * menu items themselves come from the group access policy.
 */
class MemberMenuActions(
    val access: TelegramGroupAccess,
    val admin: (TelegramChatMember) -> Unit,
    val restrict: (TelegramChatMember) -> Unit,
) {
    /**
     * This is not cached: each call asks the access policy again, so items follow its current
     * answer for this member.
     */
    fun items(member: TelegramChatMember): List<TelegramMemberMenu> = access.menu(member)
}
