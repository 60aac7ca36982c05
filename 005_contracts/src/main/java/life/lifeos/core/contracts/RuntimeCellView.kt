package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Runtime view of a cell: its id, whether its fuse has tripped, and its update groups.
 */
@Serializable
public data class RuntimeCellView(
    @SerialName("cellId")
    val cellId: String,
    @SerialName("fuseTripped")
    val fuseTripped: Boolean,
    @SerialName("updateGroups")
    val updateGroups: List<RuntimeUpdateGroupView>,
)
