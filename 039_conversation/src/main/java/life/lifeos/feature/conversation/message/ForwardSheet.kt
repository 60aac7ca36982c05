package life.lifeos.feature.conversation.message

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.AvatarSize
import life.lifeos.core.designsystem.AvatarStamp
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.PressableRow
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.avatarContent
import life.lifeos.core.featurekit.info
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.model.MessageActions

/**
 * The forward picker sheet. The list is the rooms the user can post to, the current room left out.
 * It moves nothing itself, it hands the messages to [MessageActions.forward].
 *
 * A drafted comment is passed along with the forward to a room target; the comment field is shown
 * only when there is at least one room target.
 */
@Composable
internal fun ForwardSheet(actions: MessageActions, messages: List<RoomMessage>) {
    // Collected with the lifecycle, so the list follows room updates only while the sheet's owner
    // is at least started.
    val rooms by LocalAppServices.current.rooms.rooms
        .collectAsStateWithLifecycle()
    val saved by actions.telegramSaved.reach
        .collectAsStateWithLifecycle()
    // canPost is compared with false rather than tested as true, so a room whose canPost is null
    // stays a target; only an explicit false drops it. The current room is always left out.
    val targets = rooms.filter { it.id != actions.roomId && it.canPost != false }
    // A sending sheet survives rotation: the caption is a draft the author must not lose to the
    // recreated picker.
    var comment by rememberSaveable { mutableStateOf("") }

    // Dismissing the sheet cancels the forward rather than leaving it pending.
    LifeOSSheet(
        onDismiss = actions::cancelForward,
        head = SheetHead(title = text(StringKeys.conversationForwardTitle)),
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(vertical = Spacing.step3),
        ) {
            // The draft survives in comment even if the targets later run out; the field then
            // disappears while a non-blank draft still keeps the Saved row hidden.
            if (targets.isNotEmpty()) {
                item(key = "comment") {
                    LabeledField(
                        label = text(StringKeys.conversationForwardComment),
                        modifier =
                            Modifier
                                .padding(horizontal = Spacing.step4)
                                .padding(bottom = Spacing.step3),
                    ) {
                        // The field grows from one to four lines before it scrolls.
                        LifeOSTextField(
                            placeholder = text(StringKeys.conversationForwardCommentPlaceholder),
                            text = comment,
                            onTextChange = { comment = it },
                            testId = "forward-comment",
                            lines = 1..4,
                        )
                    }
                }
            }
            // Telegram Saved Messages row: one target for the whole batch. The export cannot carry
            // a comment, so the row is hidden while one is drafted.
            if (saved.exports && comment.isBlank()) {
                // Takes the whole batch in one call and ignores comment, which is why it is only
                // offered while the draft is blank.
                item(key = "saved") {
                    ForwardTarget(
                        avatar = AvatarContent.Saved,
                        title = text(StringKeys.telegramSavedTitle),
                        testId = "forward-target-saved",
                        onClick = { actions.exportToSaved(messages) },
                    )
                }
            }
            // The empty notice refers only to room targets; the Saved row can still show above it.
            if (targets.isEmpty()) {
                item {
                    LifeOSText(
                        text = text(StringKeys.conversationForwardEmpty),
                        style = TextStyle.Caption,
                        color = Palette.inkMuted,
                        modifier = Modifier.padding(horizontal = Spacing.step4, vertical = Spacing.step3),
                    )
                }
            }
            // Rows are keyed by room id so each row keeps its place as the room list updates; ids
            // must be unique within the list. The comment is passed as typed, blank included.
            items(targets, key = { it.id }) { room ->
                ForwardTarget(
                    avatar = room.info.avatarContent,
                    title = room.title,
                    testId = "forward-target",
                    onClick = { actions.forward(messages, room, comment) },
                )
            }
        }
    }
}

/**
 * One forward target's row: the avatar beside the title, which is kept to a single ellipsized line.
 */
@Composable
private fun ForwardTarget(
    avatar: AvatarContent,
    title: String,
    testId: String,
    onClick: () -> Unit,
) {
    PressableRow(
        onClick = onClick,
        testId = testId,
    ) {
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Spacing.step4, vertical = Spacing.step2),
            horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AvatarStamp(avatar, size = AvatarSize.Lg)
            LifeOSText(
                text = title,
                style = TextStyle.Body,
                color = Palette.ink,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
