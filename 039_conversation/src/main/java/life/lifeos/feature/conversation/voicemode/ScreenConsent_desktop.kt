package life.lifeos.feature.conversation.voicemode

import androidx.compose.runtime.Composable

import life.lifeos.core.voicemode.ScreenGrant

/** The system has no screen-share consent surface on this platform. */
@Composable
fun rememberScreenConsent(granted: (ScreenGrant) -> Unit, refused: () -> Unit): ScreenConsent? = null
