package life.lifeos.feature.settings.voicemode

import androidx.compose.runtime.Composable
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/** Info banner noting that voice mode changes apply from the next conversation. */
@Composable
fun NextConversationNote() {
	// The shown text comes from a string key; the second argument is a fixed literal, not
	// localized.
	Banner(text(StringKeys.nativeVoiceModeSettingsNextConversation), "settings-voice-mode-next-conversation", tone = BannerTone.Info)
}
