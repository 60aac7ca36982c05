package life.lifeos.feature.conversation.groupcall

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.featurekit.WhileVisible
import life.lifeos.core.featurekit.isPeopleGroup
import life.lifeos.feature.conversation.model.ConversationModel

/**
 * Retains the group-call watch of this room while it is visible and releases
 * it afterwards. Only people groups are watched, and only when group calls are
 * enabled. Draws nothing.
 */
@Composable
fun GroupCallWatch(model: ConversationModel) {
    val groupCalls = model.services.groupCalls
    // Room is null until known, so nothing is retained before it loads; collection pauses while
    // the lifecycle is below started.
    val room by model.room.collectAsStateWithLifecycle()
    // No tracking at all when group calls are off.
    val trackable = groupCalls.enabled && room?.isPeopleGroup == true

    // The same roomId goes to retain and release, so every retain is paired with a release of that
    // room.
    if (trackable) WhileVisible(model.roomId, { groupCalls.retain(model.roomId) }, { groupCalls.release(model.roomId) })
}
