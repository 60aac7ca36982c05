/*
 * Records a task board's capabilities as a serializable value with nine optional fields, each
 * mapped to a hyphenated key such as "board-view". Every field is encoded and decoded through
 * CapabilityStateSerializer, and a field whose key is absent on decoding stays null by default.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TaskBoardCapabilities(
    @SerialName("board-view")
    @Serializable(with = CapabilityStateSerializer::class)
    val boardView: CapabilityState? = null,
    @SerialName("comments")
    @Serializable(with = CapabilityStateSerializer::class)
    val comments: CapabilityState? = null,
    @SerialName("create-item")
    @Serializable(with = CapabilityStateSerializer::class)
    val createItem: CapabilityState? = null,
    @SerialName("edit-fields")
    @Serializable(with = CapabilityStateSerializer::class)
    val editFields: CapabilityState? = null,
    @SerialName("list-items")
    @Serializable(with = CapabilityStateSerializer::class)
    val listItems: CapabilityState? = null,
    @SerialName("plan-timebox")
    @Serializable(with = CapabilityStateSerializer::class)
    val planTimebox: CapabilityState? = null,
    @SerialName("table-view")
    @Serializable(with = CapabilityStateSerializer::class)
    val tableView: CapabilityState? = null,
    @SerialName("timeboxes")
    @Serializable(with = CapabilityStateSerializer::class)
    val timeboxes: CapabilityState? = null,
    @SerialName("transition-item")
    @Serializable(with = CapabilityStateSerializer::class)
    val transitionItem: CapabilityState? = null,
)
