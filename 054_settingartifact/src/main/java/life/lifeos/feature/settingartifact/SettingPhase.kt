/*
 * Models exclusive phases of a setting: Loading carries nothing, Failed an API error, Fallback a
 * reason plus schema version, and Ready the face, owner and card.
 */
package life.lifeos.feature.settingartifact

import life.lifeos.core.artifacts.FallbackReason
import life.lifeos.core.featurekit.settings.SettingCard
import life.lifeos.core.featurekit.settings.SettingSurfaceOwner
import life.lifeos.core.network.ApiError

sealed interface SettingPhase {
    data object Loading : SettingPhase
    data class Failed(val error: ApiError) : SettingPhase
    data class Fallback(val reason: FallbackReason, val schemaVersion: Int) : SettingPhase
    data class Ready(
        val face: SettingFace,
        val owner: SettingSurfaceOwner,
        val card: SettingCard,
        val notice: SettingNotice? = null,
    ) : SettingPhase
}
