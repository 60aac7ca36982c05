/*
 * Pasting images attaches them through the target and then asks the composer to focus the answer
 * field. The internal pasteImages function builds this private action and runs it.
 */
package life.lifeos.feature.conversation.composer

import life.lifeos.core.featurekit.composer.AttachmentTarget
import life.lifeos.core.featurekit.files.IncomingContent

private class AttachAndFocusAction(
    private val target: AttachmentTarget,
    private val images: List<IncomingContent>,
    private val composer: ComposerModel,
) {
    suspend fun run() {
        // Attaching is awaited first, so focus is requested only after attach returns. If attach
        // throws, focus is not requested.
        target.attach(images)
        composer.requestAnswerFocus()
    }
}

/** Attaches pasted images through [target], then moves the focus to the field. */
internal suspend fun pasteImages(target: AttachmentTarget, images: List<IncomingContent>, composer: ComposerModel) =
    AttachAndFocusAction(target, images, composer).run()
