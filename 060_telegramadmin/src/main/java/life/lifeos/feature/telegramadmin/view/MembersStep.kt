/*
 * Names each screen of the members flow. Admin and Restrict carry the member they act on, and the
 * other steps carry nothing.
 */
package life.lifeos.feature.telegramadmin.view

import life.lifeos.core.contracts.TelegramChatMember

internal sealed interface MembersStep {
    data object List : MembersStep

    data object Add : MembersStep

    data object AddBot : MembersStep

    data class Admin(val member: TelegramChatMember) : MembersStep

    data class Restrict(val member: TelegramChatMember) : MembersStep
}
