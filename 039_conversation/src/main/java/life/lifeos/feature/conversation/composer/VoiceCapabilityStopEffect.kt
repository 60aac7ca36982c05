package life.lifeos.feature.conversation.composer

import androidx.compose.runtime.MutableState
import androidx.lifecycle.compose.LifecycleStartStopEffectScope
import androidx.lifecycle.compose.LifecycleStopOrDisposeEffectResult

/**
 * Setting the flag to false, not toggling it, keeps repeated stops and disposes harmless.
 */
private class VoiceCapabilityStopEffect(
    private val scope: LifecycleStartStopEffectScope,
    private val shownDelegate: MutableState<Boolean>,
) : LifecycleStopOrDisposeEffectResult {
    override fun runStopOrDisposeEffect() {
        // Reset the capability check when the lifecycle stops or the effect leaves.
        shownDelegate.value = false
    }
}
