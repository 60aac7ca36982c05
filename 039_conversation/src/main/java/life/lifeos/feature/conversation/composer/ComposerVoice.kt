package life.lifeos.feature.conversation.composer

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import life.lifeos.core.featurekit.composer.VoiceRecorderException
import life.lifeos.core.featurekit.composer.VoiceRecorderFailure
import life.lifeos.core.featurekit.composer.VoiceTarget
import life.lifeos.core.featurekit.files.PickedFile
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.logic.MessageContent

internal val ComposerModel.voiceDraft: AttachmentDraft?
    get() {
        // The trailing dot means a name must be the recording name followed by an extension, not
        // merely share its prefix.
        val stem = "${services.localizer.text(StringKeys.conversationVoiceRecordingFileName)}."
        return uploads.drafts.value.firstOrNull { MessageContent.isAudio(it.mime) && it.name.startsWith(stem) }
    }

/** Starts recording a voice note; a refusal is reported instead. */
internal fun ComposerModel.startVoice() {
    dismissFailure()
    try {
        recorder.start(services.localizer.text(StringKeys.conversationVoiceRecordingFileName), voiceLimits.value.maximumSeconds)
        voiceWaves.begin(recorder.meter)
    } catch (refusal: VoiceRecorderException) {
        refuseVoice(refusal.failure)
    }
}

/**
 * Stops the take and files it in the upload preview; `send` is whether it
 * should leave as soon as its upload is ready.
 */
internal fun ComposerModel.finishVoice(send: Boolean) {
    // Ending the wave first stops it even when finish throws; the collected bars are kept for the
    // draft.
    val bars = voiceWaves.end()
    val take = try {
        recorder.finish()
    } catch (refusal: VoiceRecorderException) {
        refuseVoice(refusal.failure)
        return
    }
    val file = PickedFile(take.file, take.file.name, "audio/ogg", take.file.length())
    // A take the upload policy refuses is discarded and never reaches the upload preview.
    uploads.refusal(listOf(file), policy)?.let {
        context.intake.discard(take.file)
        fail(it.text(services.localizer))
        return
    }
    val draft = uploads.add(file)
    voiceWaves.measureDraft(draft, take.file, bars)
    if (!send) return
    mutableStatus.update { it.copy(armedVoiceId = draft) }
    persist()
    // Checked at once in case the upload has already settled.
    voiceUploadChanged()
}

internal fun ComposerModel.cancelVoice() {
    voiceWaves.end()
    recorder.cancel()
}

/**
 * Resolves whatever the recorder is doing the moment the composer leaves the
 * foreground: an unlocked leave cancels the take, a locked screen keeps it in
 * the upload preview.
 *
 * Returns what happened to the take, so the host can say so.
 */
internal fun ComposerModel.voiceBackgrounded(locked: Boolean): VoiceAftermath {
    if (!recorder.meter.value.isRecording) return VoiceAftermath.Idle
    if (!locked) {
        cancelVoice()
        return VoiceAftermath.Cancelled
    }
    finishVoice(send = false)
    return VoiceAftermath.Saved
}

/**
 * Sends the armed voice note once every upload has settled. It is disarmed
 * when its draft is gone or an upload failed for a reason other than being
 * offline.
 */
internal fun ComposerModel.voiceUploadChanged() {
    val id = status.value.armedVoiceId ?: return
    val drafts = uploads.drafts.value
    // Any draft failing while online disarms, not just the voice one; drafts in other states yield
    // null, not false.
    if (drafts.none { it.id == id } ||
        drafts.any { (it.state as? AttachmentDraft.State.Failed)?.offline == false }
    ) {
        disarmVoice()
        return
    }
    // Offline failures leave the note armed instead of disarming it.
    if (drafts.any { it.state is AttachmentDraft.State.Failed }) return
    // Sending waits for every upload, not only the voice note's.
    if (drafts.any { it.isUploading }) return
    sendArmedVoice()
}

/** Reports the microphone as denied. */
internal fun ComposerModel.refuseMicrophone() {
    refuseVoice(VoiceRecorderFailure.Denied)
}

/** Binds the record button's gestures to this composer's voice actions. */
internal fun ComposerModel.voiceTarget(): VoiceTarget =
    object : VoiceTarget {
        override val isRecording: Boolean get() = recorder.meter.value.isRecording
        override fun start() = startVoice()
        override fun finish() = finishVoice(true)
        override fun cancel() = cancelVoice()
    }

internal fun ComposerModel.refuseVoice(failure: VoiceRecorderFailure) {
    val message = services.localizer.text(failure.key)
    // Only a denial offers the microphone settings.
    val action = if (failure == VoiceRecorderFailure.Denied) PermissionSettings.Microphone else null
    fail(message, action)
    services.logger.warning("voice_recording_refused", mapOf("room" to roomId, "reason" to failure.name))
}

private fun ComposerModel.disarmVoice() {
    mutableStatus.update { it.copy(armedVoiceId = null) }
    persist()
}

private fun ComposerModel.sendArmedVoice() {
    // Only one send runs at a time.
    val busy = sendJob?.takeIf(Job::isActive)
    if (busy != null) {
        deferArmedVoice(busy)
        return
    }
    // Disarmed before launching so a later upload change cannot send the same note twice.
    disarmVoice()
    track {
        // A voice note is sent with an empty body.
        val request = request(text = "") ?: return@track
        deliver(request)
    }
}

/**
 * Waits for the running send to finish, then checks the armed voice note
 * again.
 */
private fun ComposerModel.deferArmedVoice(busy: Job) {
    // One waiter is enough; it rechecks everything once the busy send ends.
    if (voiceDeferral?.isActive == true) return
    services.logger.info("voice_send_deferred", mapOf("room" to roomId))
    voiceDeferral = context.scope.launch {
        busy.join()
        voiceUploadChanged()
    }
}
