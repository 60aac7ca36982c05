package life.lifeos.core.voicemode

import kotlinx.coroutines.flow.StateFlow
import life.lifeos.core.contracts.AppNavigateRequest
import life.lifeos.core.contracts.AppNavigateResponse
import life.lifeos.core.contracts.AppView

/**
 * shown is a StateFlow, so a new collector gets the current screen at once, then only distinct
 * updates.
 */
interface VoiceAppScreens {
    /** The currently shown app-owned screen model; `null` means no app view is stacked. */
    val shown: StateFlow<AppView?>

    /** Resolves a navigation request. */
    suspend fun navigate(request: AppNavigateRequest): AppNavigateResponse

    /** Called when a voice session ends. */
    fun ended()
}
