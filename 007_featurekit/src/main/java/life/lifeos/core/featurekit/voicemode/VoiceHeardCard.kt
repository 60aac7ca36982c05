/*
 * Renders a plate that confirms a voice transcription, with an optional quoted line of what was
 * heard, the action that will be taken, and two compact buttons. VoiceHeardCard builds the plate
 * and hands each caption and value pair to HeardLine. Each button calls the answer callback with
 * the confirmation id and either Confirm or Correct. The card keeps no state of its own, so the
 * caller decides what happens after an answer.
 */
package life.lifeos.core.featurekit.voicemode

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.paneTitle
import androidx.compose.ui.semantics.semantics
import life.lifeos.core.contracts.VoiceModeConfirmAnswerAnswer
import life.lifeos.core.contracts.VoiceModeConfirmation
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.SurfaceTone
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.PlateShape
import life.lifeos.core.designsystem.surface
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * The transcription-confirmation surface: what Life OS heard, what it will
 * do, and a way to confirm or correct it, shown as a plate.
 *
 * [tone] adapts the plate for the surface it sits on; it defaults to
 * [SurfaceTone.Sunken].
 */
@Composable
fun VoiceHeardCard(
    card: VoiceModeConfirmation,
    answer: (confirmationId: String, answer: VoiceModeConfirmAnswerAnswer) -> Unit,
    tone: SurfaceTone = SurfaceTone.Sunken,
) {
    // The title is resolved once, before the modifier chain, so the same string can be assigned as
    // the pane title inside the semantics block.
    val label = text(StringKeys.voiceModeConfirmTitle)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .surface(tone, PlateShape)
            .padding(Spacing.step3)
            .testTag("live-agent-confirmation")
            .semantics {
                // A pane title plus a polite live region lets accessibility services announce the
                // plate when it appears or changes, without cutting off speech already in
                // progress.
                paneTitle = label
                liveRegion = LiveRegionMode.Polite
            },
        verticalArrangement = Arrangement.spacedBy(Spacing.step3),
    ) {
        // An empty or whitespace-only transcription drops the heard line, leaving only the intent
        // and the buttons; otherwise the text is wrapped in guillemets, so buy milk shows as «buy
        // milk».
        if (card.heard.isNotBlank()) {
            HeardLine(
                label = text(StringKeys.voiceModeConfirmHeard),
                value = "«${card.heard}»",
                testId = "live-agent-confirmation-heard",
            )
        }
        // The intent line is shown even when the intent is blank.
        HeardLine(
            label = text(StringKeys.voiceModeConfirmWillDo),
            value = card.intent,
            testId = "live-agent-confirmation-intent",
        )
        Row(horizontalArrangement = Arrangement.spacedBy(Spacing.step2)) {
            // Both handlers send card.id, so the answer is tied to the confirmation on screen;
            // Confirm keeps the default button kind, while Correct is drawn as Secondary.
            LifeOSButton(
                title = text(StringKeys.voiceModeConfirmYes),
                testId = "live-agent-confirmation-yes",
                onClick = { answer(card.id, VoiceModeConfirmAnswerAnswer.Confirm) },
                size = ButtonSize.Compact,
            )
            LifeOSButton(
                title = text(StringKeys.voiceModeConfirmCorrect),
                testId = "live-agent-confirmation-correct",
                onClick = { answer(card.id, VoiceModeConfirmAnswerAnswer.Correct) },
                kind = ButtonKind.Secondary,
                size = ButtonSize.Compact,
            )
        }
    }
}

/**
 * Shows a muted caption above a body-styled value. The test tag sits only on the value text, so
 * tests can read the shown value directly.
 */
@Composable
private fun HeardLine(label: String, value: String, testId: String) {
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.step1)) {
        LifeOSText(label, TextStyle.Caption, color = Palette.inkMuted)
        LifeOSText(value, TextStyle.Body, color = Palette.ink, modifier = Modifier.testTag(testId))
    }
}
