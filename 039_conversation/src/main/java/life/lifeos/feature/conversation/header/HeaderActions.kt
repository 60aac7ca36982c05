/*
 * Builds a conversation header's action row from the room state the model exposes. HeaderActions
 * collects model.room with lifecycle awareness and shows audio and video call buttons only for
 * direct rooms, ahead of the group-call button and the menu. Each call button hands its start
 * request to an outgoing-call gate as the action to run, with the required permissions passed
 * alongside.
 */
package life.lifeos.feature.conversation.header

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.callmedia.CallPermissions
import life.lifeos.core.contracts.CallMedia
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.voicemode.rememberOutgoingCallGate
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.groupcall.GroupCallStartButton
import life.lifeos.feature.conversation.model.ConversationModel

/**
 * Header actions — audio and video call buttons (direct rooms only),
 * then the group-call start button and the conversation menu.
 */
@Composable
fun HeaderActions(model: ConversationModel) {
    val info by model.room.collectAsStateWithLifecycle()
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // takeIf yields null both while the room is still null and when its purpose is not Direct,
        // so other rooms get no call buttons.
        val room = info.takeIf { it?.purpose == RoomInfoPurpose.Direct }
        if (room != null) {
            CallButtons(model, room)
        }
        // These two render for every room, including while the room is null.
        GroupCallStartButton(model = model)
        ConversationMenu(model = model)
    }
}

@Composable
private fun CallButtons(model: ConversationModel, room: RoomInfo) {
    // Coroutines launched here are cancelled when CallButtons leaves composition.
    val scope = rememberCoroutineScope()
    // Calls start only once the outgoing-call gate has the required permissions.
    val calls = model.services.calls
    val permissions =
        rememberOutgoingCallGate(model.services.logger.child("calls"))

    // Asks for the non-video permission set, then starts an Audio call with the room id and title
    // captured at composition.
    IconButton(
        icon = IconName.PHONE,
        label = text(StringKeys.conversationCallAudio),
        testId = "conversation-call-audio",
        onClick = {
            permissions.run(
                permissions = CallPermissions.forAnswer(video = false),
                action = { scope.launch { calls.start(room.id, CallMedia.Audio, room.title) } },
            )
        },
    )
    // Same flow as audio, but requests the video permission set and CallMedia.Video.
    IconButton(
        icon = IconName.VIDEO_CAMERA,
        label = text(StringKeys.conversationCallVideo),
        testId = "conversation-call-video",
        onClick = {
            permissions.run(
                permissions = CallPermissions.forAnswer(video = true),
                action = { scope.launch { calls.start(room.id, CallMedia.Video, room.title) } },
            )
        },
    )
}
