package life.lifeos.feature.conversation.composer

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Sends an armed location once its upload has an artifact id. If the draft is
 * gone the step goes back to idle; while another send is in flight the send is
 * deferred until that one finishes and then checked again.
 */
internal fun ComposerModel.locationUploadChanged() {
    val armed = location.value as? LocationStep.Armed ?: return
    when (val draft = uploads.draft(armed.draftId)) {
        null -> location.value = LocationStep.Idle
        else -> draft.artifactId?.let { sendArmedLocation(it) }
    }
}

private fun ComposerModel.sendArmedLocation(artifactId: String) {
    // While another send is active the step stays Armed, so the later recheck can still find it.
    sendJob?.takeIf { it.isActive }?.let { busy -> return deferArmedLocation(busy) }
    // Leaving Armed first makes any repeated upload change return early instead of sending twice.
    location.value = LocationStep.Idle
    val request = request(
        text = locationText(),
        attachmentIds = listOf(artifactId),
        addressee = locationAddressee,
    ) ?: return
    track { deliver(request) }
}

private fun ComposerModel.deferArmedLocation(busy: Job) {
    // At most one deferral waits at a time, and repeated changes meanwhile do nothing.
    if (locationDeferral?.isActive == true) return
    services.logger.info("location_send_deferred", mapOf("room" to roomId))
    locationDeferral = context.scope.launch {
        busy.join()
        // The full check runs again because the draft may have been removed while waiting.
        locationUploadChanged()
    }
}

/** The typed text travels as the message body, unless it is a command or an edit is in progress. */
private fun ComposerModel.locationText(): String {
    val typed = text.value.trim()
    // An edit in progress is treated like a command, so the body is empty.
    val isCommand = typed.startsWith("/") || status.value.editing != null
    return if (isCommand) "" else typed
}
