/*
 * Shows the voice panel's blocks for a live session: the confirmation card when the live state
 * holds one, and otherwise a correction notice while the user is correcting. Each block sits in
 * VoicePanelReveal, driven by a visibility flag. The card's answers go to controls.answerCard. The
 * internal VoicePanelCard, VoicePanelHeading and VoicePanelBody helpers give panel notices their
 * shared styling.
 */
package life.lifeos.feature.conversation.voicemode

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.PlateShape
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.SurfaceTone
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.surface
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKey
import androidx.compose.runtime.remember
import life.lifeos.core.featurekit.voicemode.VoiceHeardCard
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.voicemode.VoiceModeState

@Composable
fun VoiceHeard(controls: VoiceControls, live: VoiceModeState.Live?) {
    val card = live?.card
    VoicePanelReveal(card != null) {
        if (card != null) {
            // remember(controls) keeps one bound reference to answerCard while controls stays the
            // same, so VoiceHeardCard gets a stable callback across recompositions.
            VoiceHeardCard(card, remember(controls) { controls::answerCard })
        }
    }
    // Shown while the user is correcting and no confirmation card is up.
    val correction = live?.correcting == true && card == null
    // A null live makes both flags false, so nothing shows. The two blocks never show together,
    // because correction needs card == null.
    VoicePanelReveal(correction) {
        VoicePanelCard {
            VoicePanelHeading(StringKeys.clientVoiceCorrectionHeading)
            VoicePanelBody(StringKeys.clientVoiceCorrectionHint)
        }
    }
}

/** A sunken plate in the voice panel holding a short heading and its explanation. */
@Composable
internal fun VoicePanelCard(content: @Composable ColumnScope.() -> Unit) {
    // The sunken surface comes before the padding, so the plate's background also covers the
    // padded area around the content.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .surface(SurfaceTone.Sunken, PlateShape)
            .padding(Spacing.step3)
            .testTag("voice-panel-card"),
        verticalArrangement = Arrangement.spacedBy(Spacing.step1),
        content = content,
    )
}

@Composable
internal fun VoicePanelHeading(key: StringKey) {
    LifeOSText(text(key), TextStyle.Title, color = Palette.ink)
}

@Composable
internal fun VoicePanelBody(key: StringKey) {
    LifeOSText(text(key), TextStyle.Body, color = Palette.inkSecondary)
}
