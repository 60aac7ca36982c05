package life.lifeos.feature.conversation.composer

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.contracts.SendRoomMessage
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.executions.AnswerTarget
import life.lifeos.core.featurekit.message
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.SendOutcome
import life.lifeos.feature.conversation.logic.EditedBody
import life.lifeos.feature.conversation.logic.ResolvedSlash
import life.lifeos.feature.conversation.logic.SlashOutcome
import life.lifeos.feature.conversation.logic.SlashParsing
import life.lifeos.feature.conversation.model.apiError

/** The room-message submit pipeline: trims, then edits, answers, runs a command or delivers. */
internal suspend fun ComposerModel.submit() {
    // When stale drafts were renewed, this submit stops and nothing is sent.
    if (!canSend || renewStaleDrafts()) return
    mutableStatus.update { it.copy(failure = null) }
    val trimmed = text.value.trim()
    // Editing takes priority, then answers, then slash commands; only text none of them claims is
    // delivered as a message.
    status.value.editing?.let { message ->
        saveEdit(message, trimmed)
        return
    }
    answerTarget(trimmed)?.let { target ->
        sendAnswer(target, trimmed)
        return
    }
    if (sendCommand(trimmed)) return
    mentions.prepare(trimmed, surroundings())
    val request = request(trimmed) ?: return
    deliver(request)
}

/** Runs a resolved slash command and updates the draft by its outcome. */
internal suspend fun ComposerModel.runCommand(resolved: ResolvedSlash, confirmed: Boolean) {
    if (resolved.command.sendsDraft) {
        // Commands that would send the draft are refused here instead of run.
        refuseDraftSend(resolved)
        return
    }
    if (!consented(addressedToAgent = true)) return
    mutableStatus.update { it.copy(sending = true) }
    val draft = text.value
    try {
        val outcome = slash.run(resolved, confirmed = confirmed)
        when (outcome) {
            // The draft is cleared only if it is unchanged since the command started, so text
            // typed while it ran is kept.
            SlashOutcome.Sent -> if (text.value == draft) clearText()
            SlashOutcome.Kept -> Unit
            is SlashOutcome.Completing -> updateText(outcome.text)
        }
    } finally {
        mutableStatus.update { it.copy(sending = false) }
    }
}

/** Posts [request] through the room's sender and handles the outcome. */
internal suspend fun ComposerModel.deliver(request: SendRoomMessage, keepsText: Boolean = false) {
    val room = sender ?: return
    // A declined consent still settles the attempt and its send intent, so they do not linger.
    if (!consented(request)) {
        settle(request)
        return
    }
    mutableStatus.update { it.copy(sending = true, uncertain = null) }
    // The sending flag is reset in the finally block even when post throws or is cancelled.
    val outcome = try {
        room.post(request, carriesVoiceDraft(request))
    } finally {
        mutableStatus.update { it.copy(sending = false) }
    }
    when (outcome) {
        is SendOutcome.Accepted -> {
            settle(request)
            clear(request, keepsText)
            // An accepted send can still carry a refusal; it is shown as an error while the draft
            // is still cleared.
            outcome.accepted.refusal?.let { services.toasts.show(services.localizer.message(ApiError.Failure(it)), ToastCenter.Kind.Error) }
            outcome.accepted.notice?.let { services.toasts.show(services.localizer.message(ApiError.Failure(it))) }
            // Commands are reloaded only from the room itself, never from inside a thread.
            if (threadRootId == null && slash.needsReload) context.scope.launch { slash.refresh() }
        }
        SendOutcome.Queued -> queued(request, keepsText)
        is SendOutcome.Refused -> refused(request, outcome.error)
        SendOutcome.Uncertain -> uncertain(request, tracksPending = room.tracksPending, keepText = keepsText)
        // A sender that tracks its sends itself answers nothing here.
        null -> Unit
    }
}

/** Settles the attempt and forgets its send intent for the room. */
private fun ComposerModel.settle(request: SendRoomMessage) {
    attempt.settle(request.clientRequestId)
    services.intents.settle(scope = SendIntent.scope(roomId), intent = SendIntent.of(request))
}

/** The answer target for plain text, when nothing else (thread, uploads, reply) is pending. */
private fun ComposerModel.answerTarget(trimmed: String): AnswerTarget? {
    // Answers apply only to plain top-level text with no uploads or reply pending.
    if (trimmed.isEmpty() || threadRootId != null || uploads.drafts.value.isNotEmpty() || status.value.replyTo != null) return null
    return answers?.target?.invoke()
}

/** Sends the trimmed text as an answer to the given target. */
private suspend fun ComposerModel.sendAnswer(target: AnswerTarget, trimmed: String) {
    val sink = answers ?: return
    if (!consented(addressedToAgent = true)) return
    mutableStatus.update { it.copy(sending = true) }
    try {
        if (sink.send(target, trimmed)) {
            clearText()
        } else {
            fail(services.localizer.text(StringKeys.nativeConversationInputAnswerFailed))
        }
    } finally {
        mutableStatus.update { it.copy(sending = false) }
    }
}

/** Runs [trimmed] as a slash command when it resolves to one; returns whether it was handled. */
private suspend fun ComposerModel.sendCommand(trimmed: String): Boolean {
    if (!targets.commandsBound) return false
    val resolved = SlashParsing.resolve(trimmed, slash.typed())
    // If the refusal yields no outcome this returns false and the text goes on as an ordinary
    // message.
    if (resolved?.command?.sendsDraft == true) return refuseDraftSend(resolved)
    resolved?.let {
        runCommand(it, confirmed = false)
        return true
    }
    // Outside a thread, a leading slash is never sent as plain text before the command list has
    // loaded.
    if (threadRootId == null && trimmed.startsWith("/") && !slash.state.value.loaded) {
        // The command list is not loaded yet, so the slash cannot be resolved.
        fail(slash.notSent())
        return true
    }
    return false
}

private fun ComposerModel.refuseDraftSend(resolved: ResolvedSlash): Boolean =
    slash.refusal(resolved)?.let { outcome ->
        if (outcome is SlashOutcome.Completing) updateText(outcome.text)
        true
    } ?: false

/**
 * Clears the draft if it still is what was sent, releases the sent uploads and drops the
 * reply the message answered.
 */
private fun ComposerModel.clear(request: SendRoomMessage, keepText: Boolean) {
    // The draft is cleared only if its trimmed text equals what was sent, so edits made during the
    // send survive.
    if (!keepText && status.value.editing == null && text.value.trim() == request.text) clearText()
    uploads.release(request.attachmentIds.orEmpty())
    mutableStatus.update {
        // A reply is dropped only when it is the one this message answered.
        val replyTo = it.replyTo?.takeUnless { target -> target.id == request.replyToMessageId }
        // The armed voice id is kept only while its upload draft still exists after release.
        val armedVoiceId = it.armedVoiceId?.takeIf { id -> uploads.draft(id) != null }
        it.copy(replyTo = replyTo, armedVoiceId = armedVoiceId)
    }
    persist()
}

/** Records the refusal, settles the request unless it is still current, and shows the error. */
private fun ComposerModel.refused(request: SendRoomMessage, error: ApiError) {
    attempt.refused(request.clientRequestId, error.code)
    // A refusal of the current attempt is left unsettled; only older attempts are settled here.
    if (attempt.current?.clientRequestId != request.clientRequestId) settle(request)
    fail(services.localizer.message(error))
    services.logger.warning("message_send_refused", mapOf("room" to roomId, "reason" to error.logReason))
}

/**
 * When the sender tracks pending sends the request is settled and the draft cleared;
 * otherwise the request is kept as uncertain.
 */
private fun ComposerModel.uncertain(request: SendRoomMessage, tracksPending: Boolean, keepText: Boolean) {
    if (tracksPending) {
        settle(request)
        clear(request, keepText)
    } else mutableStatus.update { it.copy(uncertain = request) }
    services.logger.warning("message_send_uncertain", mapOf("room" to roomId))
}

private fun ComposerModel.queued(request: SendRoomMessage, keepText: Boolean) {
    settle(request)
    clear(request, keepText)
}

/** Whether [request] is a bare voice message carrying only the voice draft's artifact. */
private fun ComposerModel.carriesVoiceDraft(request: SendRoomMessage): Boolean {
    val voice = voiceDraft?.artifactId ?: return false
    // Only empty text with exactly one attachment, the voice artifact, counts; the voice plus any
    // other attachment does not.
    return request.text.isEmpty() && request.attachmentIds == listOf(voice)
}

internal fun ComposerModel.clearText() {
    replaceText("")
    mentions.reset()
}

/** Saves the edited message and restores the stored draft on success. */
private suspend fun ComposerModel.saveEdit(message: RoomMessage, trimmed: String) {
    // When no edited body can be built, the edit context is cancelled instead of saved.
    val body = EditedBody.of(message, trimmed, mentions.chosen(trimmed, surroundings())) ?: return cancelContext()
    if (!consented(addressedToAgent = false)) return
    mutableStatus.update { it.copy(sending = true) }
    try {
        val result = try {
            Result.success(services.messenger.edit(message.id, body))
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (failure: Exception) {
            Result.failure(ApiError.wrap(failure))
        }
        result.onSuccess { updated ->
            mutableStatus.update { it.copy(editing = null) }
            // After a successful edit, the stored draft replaces the edited text.
            mutableText.value = storedDraft
            persist()
            onEdited(updated)
        }.onFailure { error ->
            val typed = error.apiError
            fail(services.localizer.message(typed))
            services.logger.warning("message_edit_failed", mapOf("room" to roomId, "reason" to typed.logReason))
        }
    } finally {
        mutableStatus.update { it.copy(sending = false) }
    }
}
