package life.lifeos.feature.conversation.materials

import life.lifeos.core.contracts.RoomMaterial

/** Per-file actions on a room material. */
class MaterialFileActions(
    val open: (RoomMaterial) -> Unit,
    val message: (RoomMaterial) -> Unit,
    val share: (RoomMaterial) -> Unit,
    val overflow: Boolean = true,
)
