package life.lifeos.core.featurekit.voicemode

import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.navigation.Navigator
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.voicemode.VoiceModeState

/**
 * Brings the chat of the running voice call to the front.
 */
internal object VoiceModeReveal {

    /**
     * Shows the chat of the active call, answering whether a call is active at all.
     */
    fun reveal(state: VoiceModeState, navigator: Navigator?, collapse: (Boolean) -> Unit): Boolean {
        val roomId = state.roomId
        // An inactive state answers false even if it still holds a room id.
        val active = roomId.takeIf { state.isActive } ?: return false
        collapse(false)

        // With the call's chat already in front, nothing is uncovered or opened.
        if (state.chatShown(navigator?.frontRoute)) return true
        // With no navigator, only the collapse happens and true is still returned.
        navigator?.uncover()
        // A thread of the call's room on top does not count: the room itself is opened then.
        val front = navigator?.topRoute as? ConversationRoute
        val alreadyThere = front?.roomId == active && front.threadRootId == null
        if (!alreadyThere) {
            navigator?.open(ConversationRoute(active), RoutePresentation.Primary)
        }
        return true
    }
}
