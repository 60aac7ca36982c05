package life.lifeos.feature.mail.compose

import kotlinx.coroutines.CoroutineScope
import life.lifeos.core.featurekit.composer.VoiceCapture

/**
 * The dictation seam: the API, the recorder and the scope they run in.
 */
class DictationParts(
    val api: DictationApi,
    val recorder: VoiceCapture,
    val scope: CoroutineScope,
)
