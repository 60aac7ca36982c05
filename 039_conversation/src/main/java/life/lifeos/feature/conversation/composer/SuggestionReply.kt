package life.lifeos.feature.conversation.composer

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import life.lifeos.core.contracts.SendRoomMessage
import life.lifeos.core.contracts.UiApply

/** Sends [text] as a suggested reply through the tracked send path; returns
 *  whether the send was taken. */
internal fun ComposerModel.sendSuggestion(
    text: String,
    agentId: String?,
    apply: UiApply? = null,
) = track { deliver(suggested(text, agentId, apply)) }

/** Waits for any in-flight send to settle, then delivers [text] as its own
 *  tracked send. If another send took the slot first, the wait repeats until
 *  this press gets its own send, which it then joins. */
internal fun ComposerModel.sendAnswerPress(
    text: String,
    agentId: String?,
    apply: UiApply? = null,
): Job = context.scope.launch {
    while (true) {
        sendJob?.let { if (it.isActive) it.join() }
        val own = launchTracked {
            this@sendAnswerPress.deliver(suggested(text, agentId, apply))
        }
        // A null result means this press started no send; loop to wait on whichever send now holds
        // the slot.
        if (own != null) { own.join(); return@launch }
    }
}

/** Builds the suggested message, keys its send intent for this room and
 *  claims it for the current attempt. The agent is only named in group rooms. */
internal fun ComposerModel.suggested(
    text: String,
    agentId: String?,
    apply: UiApply? = null,
): SendRoomMessage {
    // The intent key starts empty because it is derived from this shape; the keyed copy below
    // replaces it.
    val shape = SendRoomMessage(
        clientRequestId = "",
        invokeAgentId = agentId.takeIf { targets.isGroup },
        text = text,
        threadRootId = threadRootId,
        uiApply = apply,
    )
    // Only the keyed copy is claimed, so the key is computed without an existing key feeding into
    // itself.
    return attempt.claim(
        shape.copy(
            clientRequestId = services.intents.key(SendIntent.scope(roomId), SendIntent.of(shape)),
        ),
    )
}
