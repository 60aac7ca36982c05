/*
 * Compose disposable-effect result that stops the thread model when the effect is disposed.
 */
package life.lifeos.feature.mail.thread

import androidx.compose.runtime.DisposableEffectResult

private class StopOnDispose(private val model: MailThreadModel) : DisposableEffectResult {
    override fun dispose() {
        model.stop()
    }
}
