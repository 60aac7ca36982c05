package life.lifeos.feature.settings.voicemode

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import life.lifeos.core.voicemode.VoiceModeState

/** Maps each Voice Mode state to whether it is active. */
fun Flow<VoiceModeState>.mapActive(): Flow<Boolean> = map { it.isActive }
