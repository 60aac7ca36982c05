package life.lifeos.feature.artifactviewer

import androidx.compose.runtime.Stable
import life.lifeos.core.artifacts.UiTreePress
import life.lifeos.core.artifacts.UiValue
import life.lifeos.core.contracts.UiActionCustom

/**
 * Declares "this subtree emits nothing".
 *
 * A [UiTreePress] whose every emission is a no-op, so a preview rendered with it
 * stays read-only.
 */
@Stable
internal object Unpressable : UiTreePress {
    /** A preview never emits. */
    override val enabled: Boolean = false
    override val busy: String? = null
    /**
     * Both emissions ignore their arguments, so a call made despite enabled being false still does
     * nothing.
     */
    override fun toAssistant(node: String, message: String, state: Map<String, UiValue>?) = Unit
    override fun custom(node: String, action: UiActionCustom, state: Map<String, UiValue>) = Unit
}
