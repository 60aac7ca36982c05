package life.lifeos.feature.telegram

import androidx.compose.runtime.DisposableEffectResult

import life.lifeos.core.telegram.TelegramOverviewFeed

/**
 * Stops the overview feed when the effect is disposed.
 */
class TelegramOverviewDisposable(private val overview: TelegramOverviewFeed) : DisposableEffectResult {
    /**
     * Compose calls this once when the effect leaves composition or restarts on new keys.
     */
    override fun dispose() = overview.stop()
}
