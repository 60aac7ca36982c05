/*
 * Cleanup for a Compose DisposableEffect: when the effect leaves composition or restarts, it marks
 * the model inactive with setActive(false).
 */
package life.lifeos.feature.telegramchat

import androidx.compose.runtime.DisposableEffectResult
import life.lifeos.feature.telegramchat.model.TelegramChatModel

internal class ChatEffectsDeactivateResult(
    private val model: TelegramChatModel,
) : DisposableEffectResult {
    override fun dispose() {
        model.setActive(false)
    }
}
