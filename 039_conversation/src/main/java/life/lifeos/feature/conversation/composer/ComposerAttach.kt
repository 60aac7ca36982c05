/*
 * Extension functions that move incoming files into a ComposerModel's uploads, plus the bridge
 * from the composer to the kit's attachment menu. attach and attachCaptured read content through
 * the intake on the IO context. admit then fits files for the agent, applies the policy, adds the
 * accepted files to uploads and has the intake discard the rest. Failures go to the composer's
 * failure line and to the log, with the room and a short reason.
 */
package life.lifeos.feature.conversation.composer

import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import life.lifeos.core.featurekit.composer.AttachmentTarget
import life.lifeos.core.featurekit.files.AttachmentIntake
import life.lifeos.core.featurekit.files.IncomingContent
import life.lifeos.core.featurekit.files.PickedFile
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.logic.AttachmentPolicy

/**
 * Takes [contents] through the intake into the message's attachments: as many as the policy
 * admits, in the user's order; the policy's refusal of the rest is shown. A file the intake can't
 * read is refused by name.
 */
internal suspend fun ComposerModel.attach(contents: List<IncomingContent>) {
    // An empty batch leaves everything as it is, including an earlier failure line.
    if (contents.isEmpty()) return
    // Computed once, so every item in a batch is read for the same target.
    val aim = intakeImageTarget()
    val picked = contents.mapNotNull { content ->
        try {
            // Reads on the IO context, which keeps file work off the caller's thread.
            withContext(context.io) { context.intake.accept(content, aim) }
        } catch (failure: IOException) {
            refuseAttachment(
                services.localizer.text(StringKeys.nativeAttachmentUnreadable, mapOf("name" to (content.displayName ?: ""))),
                "intake_${failure.javaClass.simpleName}",
            )
            null
        }
    }
    // Only the readable files reach the policy, in the order given.
    admit(picked)
}

/** Takes a file the camera captured into the message's attachments. */
internal suspend fun ComposerModel.attachCaptured(file: File) {
    // Unlike attach, a read failure here is not caught and reaches the caller.
    admit(listOf(withContext(context.io) { context.intake.captured(file) }))
}

private suspend fun ComposerModel.admit(picked: List<PickedFile>) {
    // A batch where every file was unreadable stops here, so the refusal shown for those files
    // stays.
    if (picked.isEmpty()) return
    // Videos headed to the agent are fitted to its limits before the policy weighs them.
    val fitted = if (intakeForAgent()) picked.map { fittedForAgent(it) } else picked
    val admission = uploads.admission(fitted, policy)
    // accepted holds indexes into fitted, so each index decides whether that file is kept or
    // discarded.
    fitted.forEachIndexed { index, file ->
        // The intake has already kept every file, so the ones left out are removed again.
        if (index in admission.accepted) uploads.add(file) else context.intake.discard(file.file)
    }
    // A new admission clears an earlier failure; a refusal shows its own.
    val refusal = admission.refusal
    // A batch with nothing accepted and no refusal leaves the failure line as it was.
    if (refusal != null) refuseAttachment(refusal.text(services.localizer), "policy") else if (admission.accepted.isNotEmpty()) dismissFailure()
}

/** A refused attachment: the text on the failure line, the reason in the log. */
internal fun ComposerModel.refuseAttachment(text: String, reason: String) {
    fail(text)
    services.logger.warning("attachment_refused", mapOf("room" to roomId, "reason" to reason))
}

/** Drops what the intake kept from earlier sessions and no draft holds any more. */
internal fun purgeStaleFiles(composer: ComposerModel) {
    // The current time is passed in, so the intake measures staleness against now.
    composer.context.intake.purgeStale(System.currentTimeMillis())
}

/** The composer as the kit's attachment menu sees it. */
internal fun attachmentTarget(composer: ComposerModel): AttachmentTarget = ComposerAttachmentTarget(composer)

private class ComposerAttachmentTarget(private val composer: ComposerModel) : AttachmentTarget {
    // These getters read the composer each time, so the menu always sees its current intake, scope
    // and localizer.
    override val intake: AttachmentIntake get() = composer.context.intake
    override val scope: CoroutineScope get() = composer.context.scope
    override val localizer: Localizer get() = composer.services.localizer

    /** Videos go only into the room itself, as the policy says. */
    override val allowVideo: Boolean get() = composer.policy.allowVideo
    // MAX_COUNT minus the drafts already held; it is read each time, so it shrinks as drafts are
    // added.
    override val maximumCount: Int get() = AttachmentPolicy.MAX_COUNT - composer.uploads.drafts.value.size

    override suspend fun attach(contents: List<IncomingContent>) = composer.attach(contents)

    override suspend fun attachCaptured(file: File) = composer.attachCaptured(file)

    override fun refuse(text: String, reason: String) = composer.refuseAttachment(text, reason)
}
