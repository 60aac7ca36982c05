/*
 * Builds the desktop voice-mode feedback that plays chimes through a logging VoiceChime, launching
 * work in the composition's coroutine scope.
 */
package life.lifeos.feature.callscreen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import life.lifeos.core.callmedia.VoiceChime
import life.lifeos.core.observability.Logger

@Composable
fun rememberVoiceModeFeedback(logger: Logger): VoiceModeFeedback {
    val scope = rememberCoroutineScope()
    // Keyed on the scope, so the same instance survives recompositions and is rebuilt only when a
    // new scope arrives.
    return remember(scope) { DesktopVoiceModeFeedback(VoiceChime(logger), scope) }
}
