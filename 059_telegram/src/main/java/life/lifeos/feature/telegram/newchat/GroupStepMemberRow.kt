/*
 * Renders one checkbox row for the contact at an index. It reads the shared state to mark members,
 * and disables the row while busy or once the group is full. A tap asks the model to toggle that
 * peer's membership.
 */
package life.lifeos.feature.telegram.newchat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import life.lifeos.core.contracts.TelegramContact
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.SelectionMarkKind
import life.lifeos.core.designsystem.SelectionRow

// Lazy item for one contact in the group member picker.
internal class GroupStepMemberRow(
    private val items: List<TelegramContact>,
    private val state: NewChatState,
    private val avatar: (TelegramContact) -> AvatarContent,
    private val model: NewChatModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val contact = items[index]
        // The subtitle shows the username prefixed with @, so "ann" becomes "@ann", or nothing
        // when the username is null. Selection and the test tag both key off the peer.
        SelectionRow(
            title = contact.name,
            selected = contact.peer in state.members,
            testId = "telegram-group-member-${contact.peer}",
            onClick = { model.toggleMember(contact.peer) },
            subtitle = contact.username?.let { "@$it" },
            avatar = avatar(contact),
            mark = SelectionMarkKind.Checkbox,
            // Selected rows stay tappable to deselect even after the
            // client-side cap.
            enabled = !state.busy && (contact.peer in state.members || !state.groupFull),
        )
    }
}
