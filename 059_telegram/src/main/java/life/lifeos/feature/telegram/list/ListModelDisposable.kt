/*
 * Stops the wrapped list model when its DisposableEffect leaves composition.
 */
package life.lifeos.feature.telegram.list

import androidx.compose.runtime.DisposableEffectResult

private class ListModelDisposable(private val model: TelegramListModel) : DisposableEffectResult {
    override fun dispose() = model.stop()
}
