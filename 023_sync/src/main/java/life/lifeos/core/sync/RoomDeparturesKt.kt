@file:JvmName("RoomDeparturesKt")

package life.lifeos.core.sync

import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.RoomInfoPurpose

/**
 * Whether leaving this room means leaving a LifeOS room the viewer does not own.
 */
val RoomEntry.leavesQuickChat: Boolean
    get() = purpose == RoomInfoPurpose.Lifeos && ownedByViewer != true

/**
 * Same rule as the RoomEntry form; a null ownedByViewer counts as not owned.
 */
val RoomInfo.leavesQuickChat: Boolean
    get() = purpose == RoomInfoPurpose.Lifeos && ownedByViewer != true

/**
 * Whether the room may be archived; Main and Saved rooms cannot be.
 */
val RoomEntry.archivable: Boolean get() = purpose.archivable

val RoomInfo.archivable: Boolean get() = purpose.archivable

/**
 * Only Main and Saved are excluded; every other purpose is archivable.
 */
private val RoomInfoPurpose.archivable: Boolean
    get() = this != RoomInfoPurpose.Main && this != RoomInfoPurpose.Saved

/** Whether the room has an exit and is owned by the viewer. */
val RoomEntry.leavesOwned: Boolean
    get() = RoomExit.leaving(this) != null && ownedByViewer == true
