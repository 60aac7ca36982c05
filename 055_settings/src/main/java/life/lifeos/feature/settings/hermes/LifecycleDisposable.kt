/*
 * Ends a Compose disposable effect by detaching the lifecycle observer from its owner, then
 * clearing the Hermes model's issued secrets so they do not outlive the effect.
 */
package life.lifeos.feature.settings.hermes

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val model: HermesModel,
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
        model.clearSecrets()
    }
}
