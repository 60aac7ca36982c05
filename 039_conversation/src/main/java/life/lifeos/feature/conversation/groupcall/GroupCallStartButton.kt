/*
 * Shows a phone button in a conversation that opens a menu for starting a group call with audio or
 * video. GroupCallStartButton reads the room, the watched call and the user's own call, and hides
 * the button when no room is loaded or GroupCallEntry.canStart rejects that situation. It builds a
 * launcher from the call center port, the outgoing-call permission gate and the composition's
 * coroutine scope. GroupCallStartContent keeps only whether the menu is open and passes the chosen
 * media to its caller.
 */
package life.lifeos.feature.conversation.groupcall

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.contracts.CallMedia
import life.lifeos.core.designsystem.ActionMenu
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.MenuItem
import life.lifeos.core.designsystem.MenuItemText
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.voicemode.rememberOutgoingCallGate
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.model.ConversationModel

@Composable
fun GroupCallStartButton(model: ConversationModel) {
    val groupCalls = model.services.groupCalls
    val room by model.room.collectAsStateWithLifecycle()
    val watchedCall = rememberWatchedGroupCall(model)
    val ownCall by groupCalls.call.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    val permissions = rememberOutgoingCallGate(model.services.logger.child("group-calls"))
    // Keyed on groupCalls, permissions and scope, so the launcher is rebuilt only when one of them
    // changes.
    val launcher = remember(groupCalls, permissions, scope) {
        GroupCallLauncher(
            port = CenterGroupCallPort(groupCalls.center),
            ask = permissions::run,
            scope = scope,
        )
    }
    // Returns before drawing anything while the room is null, so no button appears until the room
    // has loaded.
    val target = room ?: return
    val situation = GroupCallSituation(
        enabled = groupCalls.enabled,
        room = target,
        watched = watchedCall,
        own = ownCall,
    )
    // All state is collected above this early return, so the call stays up to date and the button
    // reappears once starting is allowed again.
    if (!GroupCallEntry.canStart(situation)) return

    // Keyed on target, so after a room change the callback starts the call in the new room.
    val startGroupCall = remember(launcher, target) {
        { media: CallMedia -> launcher.start(target, media) }
    }
    GroupCallStartContent(startGroupCall)
}

@Composable
fun GroupCallStartContent(onStart: (CallMedia) -> Unit) {
    // Starts closed and is local to this composable, so the caller never sees the menu state.
    var expanded by remember { mutableStateOf(false) }
    Box(contentAlignment = Alignment.TopStart) {
        IconButton(
            icon = IconName.PHONE,
            label = text(StringKeys.conversationGroupCallStart),
            testId = "group-call-start",
            onClick = { expanded = true },
        )
        ActionMenu(
            expanded = expanded,
            onDismiss = { expanded = false },
        ) {
            // Each item closes the menu before calling onStart, so the menu is closed when the
            // call starts.
            MenuItem(
                text = MenuItemText(text(StringKeys.conversationGroupCallAudio)),
                icon = IconName.PHONE,
                testId = "group-call-start-audio",
                onClick = {
                    expanded = false
                    onStart(CallMedia.Audio)
                },
            )
            MenuItem(
                text = MenuItemText(text(StringKeys.conversationGroupCallVideo)),
                icon = IconName.VIDEO_CAMERA,
                testId = "group-call-start-video",
                onClick = {
                    expanded = false
                    onStart(CallMedia.Video)
                },
            )
        }
    }
}
