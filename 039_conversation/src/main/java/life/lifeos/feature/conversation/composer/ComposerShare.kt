package life.lifeos.feature.conversation.composer

import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.share.SharedItems
import life.lifeos.core.strings.StringKeys

/**
 * Hands shared content to the composer. Non-blank text is appended to the live draft, artifacts
 * are adopted through the room's policy, contents are attached, and the answer field is then
 * focused.
 */
internal suspend fun ComposerModel.receive(shared: SharedItems) {
    shared.text?.trim()?.takeIf { it.isNotEmpty() }?.let { receiveText(it) }
    adopt(shared.artifacts)
    attach(shared.contents)
    // Focus is requested unconditionally, so an attachment-only share also raises the field.
    requestAnswerFocus()
}

private fun ComposerModel.receiveText(addition: String) {
    // An active edit context is dropped before the share is appended.
    if (status.value.editing != null) cancelContext()
    // Draft "hi  " plus "there" gives "hi\nthere"; an empty draft gives "there" with no leading
    // newline.
    val combined = listOf(text.value.trimEnd(), addition).filter(String::isNotEmpty).joinToString("\n")
    // The appended share may not grow the draft past the composer's character cap.
    if (ComposerRules.length(combined) > ComposerRules.CHARACTER_LIMIT) {
        // Logs the shared text's size, not the combined draft's.
        services.logger.warning("composer_received_text_too_long", mapOf("room" to roomId, "characters" to ComposerRules.length(addition).toString()))
        services.toasts.show(services.localizer.text(StringKeys.errorsStudioDraftDraftLengthExceeded), ToastCenter.Kind.Error)
        // On overflow the draft stays unchanged.
        return
    }
    replaceText(combined)
}

/**
 * Adopt [artifacts] through the room's policy; the first refused artifact becomes the failure notice.
 */
private fun ComposerModel.adopt(artifacts: List<RoomArtifact>) {
    // Every artifact is offered even after a refusal, so the logged count covers all refusals.
    val refused = artifacts.mapNotNull { uploads.adopt(it, policy) }
    val refusal = refused.firstOrNull() ?: return
    services.logger.warning(
        "attachment_refused",
        mapOf(
            "room" to roomId,
            "reason" to "imported_policy",
            "count" to refused.size.toString(),
        ),
    )
    fail(refusal.text(services.localizer))
}
