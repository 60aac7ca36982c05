package life.lifeos.core.artifacts

import androidx.compose.runtime.Stable

import life.lifeos.core.contracts.UiActionCustom

/** One tap's route back out of a suggestion card. */
@Stable
interface UiTreePress {
    /** Whether presses are accepted. */
    val enabled: Boolean

    /** The in-flight action's instance id, if any. */
    val busy: String?

    /**
     * Hand a typed message back to the assistant, together with the tapped controls' [state].
     */
    fun toAssistant(node: String, message: String, state: Map<String, UiValue>?)

    /** A custom action, dispatched as written. */
    fun custom(node: String, action: UiActionCustom, state: Map<String, UiValue>)

    /** The location-request action; does nothing by default. */
    fun shareLocation(node: String) {}
}
