package life.lifeos.feature.conversation.composer

import androidx.compose.runtime.Composable

/**
 * The voice UI the host draws around the composer: the recording wave and the
 * recording plate.
 */
class ComposerVoiceSlots(
    val wave: @Composable () -> Unit = {},
    val plate: @Composable () -> Unit = {},
)
