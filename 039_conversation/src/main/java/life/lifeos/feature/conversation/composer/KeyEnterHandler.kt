package life.lifeos.feature.conversation.composer

import androidx.compose.ui.input.key.KeyEvent

import life.lifeos.core.featurekit.composer.HardwareEnter

private class KeyEnterHandler(
    private val composer: ComposerModel,
    private val options: ComposerOptions,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val enter = HardwareEnter.sends(event)
        val model = composer
        if (enter && model.canSend && !options.blocked) {
            send(model)
        }
        // Enter is reported handled even when nothing is sent, so it never reaches the field.
        return enter
    }
}
