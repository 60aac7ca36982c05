package life.lifeos.feature.telegram

import androidx.compose.runtime.DisposableEffectResult

import kotlinx.coroutines.launch

import life.lifeos.core.featurekit.AppServices
import life.lifeos.feature.telegram.connect.ConnectModel

/**
 * Leaves the [ConnectModel] when the effect is disposed. The suspending
 * leave() runs on the services' main scope, which outlives the composition.
 */
class TelegramConnectDisposable(
    private val services: AppServices,
    private val model: ConnectModel,
) : DisposableEffectResult {
    override fun dispose() {
        // dispose() cannot suspend, so leave() is launched, and a composition-bound scope would
        // already be cancelled by this point.
        services.mainScope.launch { model.leave() }
    }
}
