/*
 * Turns user presses into call operations. A start or join first asks for media permissions
 * through the ask callback, and only its continuation launches the suspending port call on the
 * given scope. Return skips the permission step and expands the existing call.
 */
package life.lifeos.feature.conversation.groupcall

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import life.lifeos.core.callmedia.CallPermissions
import life.lifeos.core.contracts.CallMedia
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.groupcalls.GroupCallTarget

internal class GroupCallLauncher(
    private val port: GroupCallPort,
    private val ask: (List<String>, () -> Unit) -> Unit,
    private val scope: CoroutineScope,
) {

    fun start(room: RoomInfo, media: CallMedia) {
        // The flag is true only for video calls.
        ask(CallPermissions.forAnswer(media == CallMedia.Video)) {
            scope.launch {
                port.start(room.id, room.title, media)
            }
        }
    }

    fun press(bar: GroupCallBar, room: RoomInfo) {
        when (bar.action) {
            BarAction.Return -> port.expand()

            BarAction.Join,
            BarAction.MoveHere,
            -> {
                // The target is built from the current room plus the bar's call id and media, so
                // joining keeps the call's own media.
                val target = GroupCallTarget(
                    roomId = room.id,
                    roomTitle = room.title,
                    media = bar.media,
                    callId = bar.callId,
                )
                ask(CallPermissions.forAnswer(bar.media == CallMedia.Video)) {
                    scope.launch {
                        port.join(target)
                    }
                }
            }
        }
    }
}
