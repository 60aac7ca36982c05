package life.lifeos.feature.conversation.voicemode

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import life.lifeos.core.featurekit.voicemode.VoiceHeardCard
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.voicemode.VoiceModeState

@Composable
fun VoiceHeard(controls: VoiceControls, live: VoiceModeState.Live?) {
    // A null live state hides both panels below.
    val card = live?.card
    VoicePanelReveal(card != null) {
        if (card != null) {
            // Keyed on controls, so the bound reference stays the same object across
            // recompositions until controls changes.
            VoiceHeardCard(card, remember(controls) { controls::answerCard })
        }
    }
    // Shown while the user is correcting and no confirmation card is up.
    val correction = live?.correcting == true && card == null
    VoicePanelReveal(correction) {
        VoicePanelCard {
            VoicePanelHeading(StringKeys.clientVoiceCorrectionHeading)
            VoicePanelBody(StringKeys.clientVoiceCorrectionHint)
        }
    }
}
