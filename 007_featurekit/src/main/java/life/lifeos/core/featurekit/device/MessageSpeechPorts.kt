package life.lifeos.core.featurekit.device

import java.io.File
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

/**
 * Bundles the speech API, a file directory, a coroutine scope and context, and a RecordingOutput
 * (defaulting to a new one) for speech features.
 */
class MessageSpeechPorts(
    val api: MessageSpeechApi,
    val directory: File,
    val scope: CoroutineScope,
    val io: CoroutineContext,
    val output: RecordingOutput = RecordingOutput(),
)
