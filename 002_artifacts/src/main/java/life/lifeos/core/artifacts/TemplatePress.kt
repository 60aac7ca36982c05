/*
 * Wraps a screen's press handler for a template. It takes `enabled` and assistant messages from
 * the screen, prefers the template's `busy` when it is non-null, and sends custom actions to the
 * template run instead of the screen.
 */
package life.lifeos.core.artifacts

import life.lifeos.core.contracts.UiActionCustom

internal class TemplatePress(
    private val screen: UiTreePress,
    private val template: ArtifactTemplateRun
) : UiTreePress {
    override val enabled get() = screen.enabled
    override val busy get() = template.busy ?: screen.busy
    override fun toAssistant(node: String, message: String, state: Map<String, UiValue>?) =
        screen.toAssistant(node, message, state)
    override fun custom(node: String, action: UiActionCustom, state: Map<String, UiValue>) =
        template.run(node, action, state)
}
