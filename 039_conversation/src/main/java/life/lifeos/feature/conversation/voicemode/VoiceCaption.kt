/*
 * Shows a voice-mode caption row built from a possibly null live state. It picks the subtitle of
 * whichever speaker spoke last, then shows a speaker label and that line inside VoicePanelReveal.
 * The row is revealed only when that line is non-blank. The label and the line both follow the
 * same speaker value, so a shown label matches its text.
 */
package life.lifeos.feature.conversation.voicemode

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow

import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.voicemode.VoiceModeState
import life.lifeos.core.voicemode.VoiceSpeaker

/**
 * Caps the subtitle at two lines; longer text is cut off with an ellipsis.
 */
private const val CAPTION_LINES = 2

/**
 * The rolling caption: a speaker label and the latest line of whoever spoke last,
 * ellipsized to [CAPTION_LINES] lines. Revealed only while there is a non-blank line to show.
 */
@Composable
fun VoiceCaption(live: VoiceModeState.Live?) {
    // This is null when there is no live state or no one has spoken yet. The `when` then gives
    // null, and the row stays hidden.
    val last = live?.subtitles?.last
    val line =
        when (last) {
            VoiceSpeaker.You -> live.subtitles.you
            VoiceSpeaker.Agent -> live.subtitles.agent
            null -> null
        }
    // Both checks matter. For example, last = Agent with agent text "  " gives false and hides the
    // row.
    val visible = last != null && !line.isNullOrBlank()
    VoicePanelReveal(visible = visible) {
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Spacing.step2)
                    .testTag("voice-mode-caption"),
            horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
            verticalAlignment = Alignment.Top,
        ) {
            // Any value other than You gets the agent label. While visible, last is only You or
            // Agent.
            LifeOSText(
                text =
                    text(
                        if (last ==
                            VoiceSpeaker.You
                        ) {
                            StringKeys.voiceModeSubtitlesYou
                        } else {
                            StringKeys.voiceModeSubtitlesAgent
                        },
                    ),
                style = TextStyle.Caption,
                color = Palette.inkMuted,
            )
            // weight(1f) gives the subtitle the width left over after the label. orEmpty covers
            // the null line while hidden.
            LifeOSText(
                text = line.orEmpty(),
                style = TextStyle.BodyS,
                color = Palette.inkSecondary,
                maxLines = CAPTION_LINES,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f).testTag("voice-mode-subtitle"),
            )
        }
    }
}
