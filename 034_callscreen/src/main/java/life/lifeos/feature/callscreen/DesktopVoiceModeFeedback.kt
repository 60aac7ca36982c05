package life.lifeos.feature.callscreen

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import life.lifeos.core.callmedia.VoiceChime

/**
 * Desktop [VoiceModeFeedback]: the start/stop chime is played off the UI thread;
 * there is no spoken announcement.
 */
internal class DesktopVoiceModeFeedback(
    private val chime: VoiceChime,
    private val scope: CoroutineScope,
) : VoiceModeFeedback {
    override fun chime(starting: Boolean) {
        // Returns before the chime plays; if scope is already cancelled, no chime sounds.
        scope.launch(Dispatchers.IO) { chime.play(starting) }
    }

    /**
     * Desktop has no spoken announcement, so text is ignored.
     */
    override fun announce(text: String) = Unit
}
