/*
 * Gives a UiTreePress that reports itself as disabled and not busy, and whose two action methods
 * do nothing, so presses routed through it have no effect.
 */
package life.lifeos.feature.conversation.message

import life.lifeos.core.artifacts.UiTreePress
import life.lifeos.core.artifacts.UiValue
import life.lifeos.core.contracts.UiActionCustom

internal object Inert : UiTreePress {
    override val enabled = false
    override val busy: String? = null

    override fun toAssistant(
        node: String,
        message: String,
        state: Map<String, UiValue>?,
    ) {
    }

    override fun custom(
        node: String,
        action: UiActionCustom,
        state: Map<String, UiValue>,
    ) {
    }
}
