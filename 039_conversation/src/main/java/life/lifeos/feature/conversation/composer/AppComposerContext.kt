/*
 * Adapts a ModelContext to ComposerContext. Services are wrapped once in AppComposerServices at
 * construction, while scope and intake are read from the model on every access.
 */
package life.lifeos.feature.conversation.composer

import java.io.File

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

import life.lifeos.core.featurekit.composer.VoiceCapture
import life.lifeos.core.featurekit.composer.VoiceRecorder
import life.lifeos.core.featurekit.files.AttachmentIntake
import life.lifeos.feature.conversation.model.ModelContext

/** Composer context backed by a conversation model's services, scope and intake. */
class AppComposerContext(
    private val model: ModelContext,
) : ComposerContext {
    override val services: ComposerServices = AppComposerServices(model.services)

    override val scope: CoroutineScope
        get() = model.scope

    /**
     * Fixed to Dispatchers.IO rather than taken from the model.
     */
    override val io: CoroutineDispatcher = Dispatchers.IO

    override val intake: AttachmentIntake
        get() = model.intake

    /**
     * Each call builds a new VoiceRecorder that shares the model's microphone, intake, logger and
     * scope.
     */
    override fun newRecorder(): VoiceCapture =
        VoiceRecorder(model.services.microphone, model.intake, model.services.logger, model.scope)

    /**
     * Only delegates to the interface's default readFile.
     */
    override fun readFile(file: File): ByteArray =
        super.readFile(file)
}
