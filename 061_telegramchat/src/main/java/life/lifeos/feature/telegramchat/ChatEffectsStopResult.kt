/*
 * Cleanup for a Compose DisposableEffect that calls stop on the model when the effect is disposed.
 */
package life.lifeos.feature.telegramchat

import androidx.compose.runtime.DisposableEffectResult
import life.lifeos.feature.telegramchat.model.TelegramChatModel

internal class ChatEffectsStopResult(
    private val model: TelegramChatModel,
) : DisposableEffectResult {
    override fun dispose() = model.stop()
}
