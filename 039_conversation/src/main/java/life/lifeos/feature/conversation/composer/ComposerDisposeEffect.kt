package life.lifeos.feature.conversation.composer

import androidx.compose.runtime.DisposableEffectResult

private class ComposerDisposeEffect(
    private val composer: ComposerModel,
) : DisposableEffectResult {
    override fun dispose() {
        // Flushes the draft before cancelling voice, on every dispose.
        composer.flushDraft()
        // Leaving the composer cancels any voice recording in progress.
        composer.cancelVoice()
    }
}
