package life.lifeos.feature.settings.voicemode

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Maps each settings state to its "offered" flag. */
fun Flow<VoiceModeSettingsModel.State>.mapOffered(): Flow<Boolean> = map { it.offered }
