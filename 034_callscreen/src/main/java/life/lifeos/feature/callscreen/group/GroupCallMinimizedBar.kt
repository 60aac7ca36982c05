package life.lifeos.feature.callscreen.group

import androidx.compose.runtime.Composable
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.AvatarPerson
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.groupcalls.GroupCall
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.callscreen.MinimizedBar
import life.lifeos.feature.callscreen.MinimizedBarActions
import life.lifeos.feature.callscreen.MinimizedBarIds
import life.lifeos.feature.callscreen.MinimizedBarSpec

/**
 * Call collapsed to a bar. Reads the shared [GroupCall] directly for the
 * title, status line and avatars.
 *
 * Rendering funnels through [MinimizedBar] so callers only supply the
 * controller.
 */
@Composable
fun GroupCallMinimizedBar(call: GroupCall, actions: GroupCallActions) {
    // The three ids are fixed strings, so every group call bar carries the same tags whatever the
    // room.
    MinimizedBar(
        spec = MinimizedBarSpec(
            title = call.roomTitle,
            roomId = call.roomId,
            endLabel = StringKeys.conversationGroupCallLeave,
            ids = MinimizedBarIds(
                expand = "group-call-expand",
                end = "group-call-mini-leave",
                root = "group-call-mini",
            ),
            avatar = groupFaces(call),
        ),
        actions = MinimizedBarActions(
            expand = actions::expand,
            end = actions::leave,
        ),
        status = {
            GroupCallStatus(
                call = call,
                color = Palette.inkSecondary,
                style = TextStyle.CaptionRegular,
            )
        },
    )
}

/**
 * The other people in the call as stacked avatars, falling back to the id
 * when a participant has no name. With no one else in the call this shows
 * the room's initials instead.
 */
internal fun groupFaces(call: GroupCall): AvatarContent {
    // Only the local participant is dropped; remote ones keep the order they have in participants.
    val others = call.participants.filterNot { it.isLocal }
    if (others.isEmpty()) {
        // With no remote participant, including an empty participant list, the room title and id
        // stand in for faces.
        return AvatarContent.Initials(title = call.roomTitle, toneKey = call.roomId)
    }
    // ifEmpty replaces only an empty name, so a name of "" with id "u2" shows "u2", while a name
    // of spaces is kept.
    return AvatarContent.People(
        others.map { AvatarPerson(it.id, it.name.ifEmpty { it.id }, null) },
        0,
    )
}
