/*
 * Click callbacks for the group info rows; a null add callback hides its row.
 */
package life.lifeos.feature.roomdetails.screens

class GroupInfoCalls(
    val onParticipants: () -> Unit,
    val onMaterials: () -> Unit,
    val onAddMember: (() -> Unit)?,
    val onAddAgent: (() -> Unit)?,
)
