package life.lifeos.core.artifacts

import life.lifeos.core.contracts.UiActionCustom

/**
 * Press handler for a cover: it is never enabled, never busy, and drops every press it receives.
 */
internal object CoverPress : UiTreePress {
    override val enabled: Boolean = false

    override val busy: String? = null

    /**
     * Both handlers are left empty, so a press on a cover never reaches the assistant or a custom
     * action.
     */
    override fun toAssistant(node: String, message: String, state: Map<String, UiValue>?) {
    }

    override fun custom(node: String, action: UiActionCustom, state: Map<String, UiValue>) {
    }
}
