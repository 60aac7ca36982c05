/*
 * Closes the wrapped search model when its DisposableEffect leaves composition.
 */
package life.lifeos.feature.telegram.list

import androidx.compose.runtime.DisposableEffectResult

import life.lifeos.feature.telegram.search.TelegramSearchModel

private class SearchCloseDisposable(private val search: TelegramSearchModel) : DisposableEffectResult {
    override fun dispose() = search.close()
}
