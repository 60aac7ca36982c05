package life.lifeos.feature.telegram

import androidx.compose.runtime.DisposableEffectResult

import life.lifeos.feature.telegram.account.TelegramAccountChoice

/**
 * Stops the account choice's accounts when the effect is disposed.
 */
class TelegramAccountDisposable(private val choice: TelegramAccountChoice) : DisposableEffectResult {
    /**
     * Compose calls this once when the effect leaves composition or restarts on new keys.
     */
    override fun dispose() = choice.accounts.stop()
}
