/*
 * Caches the chosen sight on VoiceModeCenter. settingsKnown stores it with a clock timestamp.
 * refreshSight fetches settings in the background only when no read is running and the last check
 * is missing or at least five minutes old. sightAtStart turns the cached choice into the starting
 * VoiceSight and clears queuedScreen.
 */
@file:JvmName("VoiceSightChoiceKt")

package life.lifeos.core.voicemode

import java.time.Duration

import kotlinx.coroutines.launch

import life.lifeos.core.contracts.VoiceModeSettings
import life.lifeos.core.network.ApiError

private val SIGHT_FRESH = Duration.ofMinutes(5)

fun VoiceModeCenter.settingsKnown(settings: VoiceModeSettings) {
    sightChoice.sight = settings.chosenSight()
    sightChoice.checkedAt = runtime.clock.instant()
}

fun VoiceModeCenter.refreshSight() {
    if (sightChoice.reading?.isActive == true) return
    val checked = sightChoice.checkedAt
    // For example, a check four minutes ago returns early, while one six minutes ago starts a new
    // read.
    if (checked != null &&
        Duration.between(checked, runtime.clock.instant()) < SIGHT_FRESH
    ) return
    sightChoice.reading = runtime.scope.launch {
        try {
            settingsKnown(ports.api.settings())
        } catch (e: ApiError) {
            logger.warning(
                "voice_mode_sight_settings_failed",
                mapOf("code" to (e.code ?: e::class.java.simpleName)),
            )
        }
    }
}

fun VoiceModeCenter.sightAtStart(): VoiceSight {
    sees = VoiceSees(sightChoice.sight)
    queuedScreen = null
    return VoiceSight(support = ports.sightSupport(), sees = sees.value)
}
