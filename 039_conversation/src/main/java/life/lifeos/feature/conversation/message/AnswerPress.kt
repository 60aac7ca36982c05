package life.lifeos.feature.conversation.message

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import life.lifeos.core.contracts.UiApply
import life.lifeos.feature.conversation.composer.ComposerModel
import life.lifeos.feature.conversation.composer.sendAnswerPress
import life.lifeos.feature.conversation.composer.shareLocation
import life.lifeos.feature.conversation.logic.AnswerButton

/**
 * A timeline answer's outbound press runner as a snapshot-inspectable screen
 * model: the ask for one message. Every card press goes through here, i.e.
 * through agent-routed `sendAnswerPress`. State: which card send is in flight
 * (so its card disables once) and which structured node's choice is in flight
 * (so its whole surface disables once). `shareLocation` sends through the
 * composer directly.
 */
@Stable
internal class AnswerPress(
    val messageId: String,
    internal val composer: ComposerModel?,
    private val agentId: String?,
) {

    /** The legacy card send in flight, or null. */
    var pressed: AnswerButton? by mutableStateOf(null)
        private set

    /** The structured node whose chosen value is in flight, or null. */
    var pressedNode: String? by mutableStateOf(null)
        private set

    /** Ask the agent with the given text; ignored while another card send is in flight. */
    fun ask(button: AnswerButton, text: String) {
        // Without a composer the press does nothing and no card is marked pressed, so nothing
        // waits for a completion that never comes.
        val composer = composer ?: return
        // A second card press during a send is dropped, not queued. The card guard and the node
        // guard are separate, so a card send does not block a node send.
        if (pressed != null) return
        pressed = button
        // The handler clears the flag once the send finishes, which re-enables the card.
        composer.sendAnswerPress(text, agentId).invokeOnCompletion { pressed = null }
    }

    /**
     * Ask the agent for a structured node's choice, passing [apply] as the
     * pending state revision. The node stays pressed until the send completes.
     */
    fun ask(node: String, text: String, apply: UiApply? = null) {
        val composer = composer ?: return
        // One node choice at a time. The node stays pressed until the send's completion handler
        // clears it.
        if (pressedNode != null) return
        pressedNode = node
        composer.sendAnswerPress(text, agentId, apply).invokeOnCompletion { pressedNode = null }
    }

    fun shareLocation() {
        // Unlike the asks, this has no in-flight guard, so repeated presses each send.
        composer?.shareLocation(agentId)
    }
}
