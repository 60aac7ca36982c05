package life.lifeos.feature.conversation.materials

import life.lifeos.core.contracts.RoomMaterial

/** A day-grouped run of material files. */
data class MaterialSection(
    val id: String,
    val title: String,
    val items: List<RoomMaterial>,
)
