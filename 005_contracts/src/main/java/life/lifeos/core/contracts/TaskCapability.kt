package life.lifeos.core.contracts

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * What a task view can do.
 *
 * Open set: a raw value that matches none of the known capabilities is kept as [Unknown]
 * instead of failing to parse.
 */
@Serializable(with = TaskCapabilitySerializer::class)
sealed interface TaskCapability {
    /**
     * raw is the string encoded and matched by of(); renaming one changes the wire value.
     */
    val raw: String
    data object ListItems : TaskCapability { override val raw = "list-items" }
    data object BoardView : TaskCapability { override val raw = "board-view" }
    data object TableView : TaskCapability { override val raw = "table-view" }
    data object CreateItem : TaskCapability { override val raw = "create-item" }
    data object EditFields : TaskCapability { override val raw = "edit-fields" }
    data object TransitionItem : TaskCapability { override val raw = "transition-item" }
    data object Comments : TaskCapability { override val raw = "comments" }
    data object Timeboxes : TaskCapability { override val raw = "timeboxes" }
    data object PlanTimebox : TaskCapability { override val raw = "plan-timebox" }

    /** Capability not among [known]; keeps its raw value. */
    data class Unknown(override val raw: String) : TaskCapability

    companion object {
        /**
         * A new capability must be listed here, or of() returns Unknown for its raw string.
         */
        val known = listOf(
            ListItems, BoardView, TableView, CreateItem, EditFields,
            TransitionItem, Comments, Timeboxes, PlanTimebox,
        )
        /**
         * First match wins, so raw strings must stay distinct; Unknown keeps the string for
         * unchanged re-encoding.
         */
        fun of(raw: String): TaskCapability = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
