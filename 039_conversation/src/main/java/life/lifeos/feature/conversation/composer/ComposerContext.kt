package life.lifeos.feature.conversation.composer

import java.io.File

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

import life.lifeos.core.featurekit.composer.VoiceCapture
import life.lifeos.core.featurekit.files.AttachmentIntake

// What the platform hands the model: services, the coroutine scope, the IO dispatcher, the
// attachment intake and a recorder.
internal interface ComposerContext {
    /**
     * The composer rules read server features and AI consent from here.
     */
    val services: ComposerServices

    val scope: CoroutineScope

    /**
     * The default `readFile` blocks while loading the whole file, so it suits this dispatcher
     * rather than the main thread.
     */
    val io: CoroutineDispatcher

    val intake: AttachmentIntake

    /** A new voice recorder from the platform. */
    fun newRecorder(): VoiceCapture

    /** Reads `file` into bytes; platforms may override it. */
    fun readFile(file: File): ByteArray = file.readBytes()
}
