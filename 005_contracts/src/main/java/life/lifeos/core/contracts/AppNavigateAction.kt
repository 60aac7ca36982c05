/*
 * Models navigation actions as three string-tagged singletons plus Unknown, resolved from raw
 * strings by the companion's of.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

// Open enum: raw values outside [known] decode to Unknown instead of failing.
@Serializable(with = AppNavigateActionSerializer::class)
sealed interface AppNavigateAction {
    val raw: String

    data object Open : AppNavigateAction {
        override val raw: String = "open"
    }
    data object Back : AppNavigateAction {
        override val raw: String = "back"
    }
    data object SwitchSource : AppNavigateAction {
        override val raw: String = "switch_source"
    }
    data class Unknown(override val raw: String) : AppNavigateAction

    companion object {
        val known: List<AppNavigateAction> = listOf(
            Open, Back, SwitchSource
        )
        /**
         * Compares against each listed raw in order: "switch_source" gives SwitchSource, while
         * "switchSource" gives Unknown("switchSource").
         */
        fun of(raw: String): AppNavigateAction =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
