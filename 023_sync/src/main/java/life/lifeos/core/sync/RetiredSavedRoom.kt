package life.lifeos.core.sync

import life.lifeos.core.contracts.RoomInfoPurpose

/** Client-side guard that hides retired Saved rooms. */
object RetiredSavedRoom {
    /**
     * The purpose alone decides, so every Saved room is hidden.
     */
    fun hides(purpose: RoomInfoPurpose): Boolean = purpose == RoomInfoPurpose.Saved
}
