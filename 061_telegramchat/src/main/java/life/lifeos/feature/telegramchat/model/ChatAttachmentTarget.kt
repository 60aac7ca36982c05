/*
 * Adapts the chat's ChatAttachments pipeline to the kit's AttachmentTarget, reading localizer,
 * intake and scope from the manager on each access. Picked content is always added in automatic
 * mode, and captured files go through the manager's own capture path.
 */
package life.lifeos.feature.telegramchat.model

import java.io.File

import kotlinx.coroutines.CoroutineScope

import life.lifeos.core.contracts.TelegramAttachmentMode
import life.lifeos.core.featurekit.composer.AttachmentTarget
import life.lifeos.core.featurekit.files.AttachmentIntake
import life.lifeos.core.featurekit.files.IncomingContent
import life.lifeos.core.strings.Localizer

/**
 * Where this chat's attachments land, as the kit's composer sees them: the
 * [ChatAttachments] pipeline behind the kit's [AttachmentTarget].
 */
internal class ChatAttachmentTarget(
    private val manager: ChatAttachments,
) : AttachmentTarget {
    override val maximumCount: Int = 10

    override val allowVideo: Boolean = true
    override val localizer: Localizer get() = manager.localizer
    override val intake: AttachmentIntake get() = manager.intake
    override val scope: CoroutineScope get() = manager.scope

    /**
     * Automatic mode lets a picked video later be sent as a video with its poster.
     */
    override suspend fun attach(contents: List<IncomingContent>) {
        manager.add(contents, TelegramAttachmentMode.Auto)
    }

    override suspend fun attachCaptured(file: File) {
        manager.addCaptured(file)
    }

    /**
     * Only the text reaches the manager; the reason is dropped.
     */
    override fun refuse(text: String, reason: String) = manager.refuse(text)
}
