/*
 * Callback bound to one contact that toggles that contact's peer in the model.
 */
package life.lifeos.feature.telegram.newchat

import life.lifeos.core.contracts.TelegramContact

internal class ToggleMemberAction(
    private val model: NewChatModel,
    private val contact: TelegramContact,
) : () -> Unit {
    override fun invoke() = model.toggleMember(contact.peer)
}
