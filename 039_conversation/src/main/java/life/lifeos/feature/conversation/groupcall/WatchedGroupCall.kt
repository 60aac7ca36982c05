package life.lifeos.feature.conversation.groupcall

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import life.lifeos.core.contracts.RoomGroupCall
import life.lifeos.core.featurekit.isPeopleGroup
import life.lifeos.feature.conversation.model.ConversationModel

/**
 * One shared null flow, so the untracked branch needs no new flow on each recomposition.
 */
private val NoWatchedCall: StateFlow<RoomGroupCall?> = MutableStateFlow(null)

/**
 * The group-call state of this room, or null when group calls are disabled or
 * the room is not a people group.
 */
@Composable
fun rememberWatchedGroupCall(model: ConversationModel): RoomGroupCall? {
    val groupCalls = model.services.groupCalls
    val room by model.room.collectAsStateWithLifecycle()
    // Nothing is followed when group calls are off.
    val trackable = groupCalls.enabled && room?.isPeopleGroup == true
    // When trackable changes, the flow instance changes and collection restarts on the other flow;
    // an unloaded room counts as not trackable and yields null.
    return (if (trackable) groupCalls.room(model.roomId).state else NoWatchedCall)
        .collectAsStateWithLifecycle().value
}
