package life.lifeos.feature.conversation.composer

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.SendRoomMessage
import life.lifeos.feature.conversation.logic.GroupAddress
import life.lifeos.feature.conversation.logic.LinkPreviewAddress
import life.lifeos.feature.conversation.logic.ResolvedSlash

/**
 * Folds [mentions] over the text into one `SendRoomMessage` shape; null when the
 * group address or the agent policy refuses the send.
 */
internal fun ComposerModel.request(
    text: String,
    attachmentIds: List<String> = uploads.ids,
    addressee: String? = null,
): SendRoomMessage? {
    val surroundings = surroundings()
    val agent = when {
        // Rooms that are not groups never carry an agent.
        !targets.isGroup -> null
        // An explicit addressee skips mention parsing, so a refused mention cannot block it.
        addressee != null -> addressee
        else -> when (val address = mentions.address(text, surroundings)) {
            is GroupAddress.Refused -> {
                fail(address.refusal.text(services.localizer)); return null
            }
            is GroupAddress.Agent -> address.id
            GroupAddress.People -> null
        }
    }
    val chosen = mentions.chosen(text, surroundings)
    val shape = SendRoomMessage(
        replyToMessageId = status.value.replyTo?.id,
        attachmentIds = attachmentIds.takeIf { it.isNotEmpty() },
        clientRequestId = "",
        invokeAgentId = agent,
        // A declined preview only matters when the text carries a link.
        linkPreview = if (status.value.previewDeclined &&
            LinkPreviewAddress.domain(text) != null
        ) {
            false
        } else {
            null
        },
        mentionAll = if (chosen.all) true else null,
        mentions = chosen.people.takeIf { it.isNotEmpty() },
        threadRootId = threadRootId,
        text = text,
    )
    // The policy sees the finished shape, and a refusal returns before any intent key is issued.
    agentRefusal(shape)?.let { refusal ->
        refuseAttachment(refusal.text(services.localizer), "agent_policy")
        return null
    }
    // The key is derived from the shape while its intentKey is still empty, so the key never
    // depends on itself.
    return attempt.claim(
        shape.copy(clientRequestId = services.intents.key(SendIntent.scope(roomId), SendIntent.of(shape))),
    )
}

internal fun ComposerModel.send() {
    track { submit() }
}

internal fun ComposerModel.confirmCommand(resolved: ResolvedSlash) {
    track { runCommand(resolved, true) }
}

internal fun ComposerModel.runSlash(resolved: ResolvedSlash) {
    track { runCommand(resolved, false) }
}

/** Cancels the in-flight send, if any. */
internal fun ComposerModel.cancelSend() {
    // Cancelling runs the completion handler, which frees the single-flight gate for the next
    // send.
    sendJob?.cancel()
}

internal fun ComposerModel.retryUncertain() {
    val uncertain = status.value.uncertain ?: return
    track { deliver(uncertain) }
}

internal fun ComposerModel.dismissUncertain() {
    mutableStatus.value = status.value.copy(uncertain = null)
}

/** Single-flight gate; reports whether the block was launched. */
internal fun ComposerModel.track(block: suspend () -> Unit): Boolean =
    launchTracked(block) != null

/**
 * LAZY, tracked block: the closure cannot run until its coroutine is REGISTERED
 * in [sendJob]. Returns null while another send is still active.
 */
internal fun ComposerModel.launchTracked(
    block: suspend () -> Unit,
): Job? {
    // A second call while a send is active is dropped, not queued.
    if (sendJob?.isActive == true) return null
    // LAZY start means the block cannot run, or look at sendJob, before the assignment below, even
    // on a dispatcher that would run it immediately.
    val job = context.scope.launch(start = CoroutineStart.LAZY) { block() }
    sendJob = job
    // Identity check so a finishing job never clears a newer job that has taken its place.
    job.invokeOnCompletion { if (sendJob === job) sendJob = null }
    job.start()
    return job
}
