/*
 * Handles hardware key events for the composer field. When HardwareEnter judges an event to be
 * Enter, the handler sends, but only if the composer can send and the options are not blocked.
 */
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
            model.send()
        }
        // Returns true for every Enter, whether or not anything was sent, and false for every
        // other key.
        return enter
    }
}

/** The field's key handler: Enter sends what can be sent. */
internal fun composerFieldOnKey(composer: ComposerModel, options: ComposerOptions): (KeyEvent) -> Boolean =
    KeyEnterHandler(composer, options)
