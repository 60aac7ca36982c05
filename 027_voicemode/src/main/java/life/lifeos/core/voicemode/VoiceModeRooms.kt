package life.lifeos.core.voicemode

import life.lifeos.core.contracts.RoomInfoPurpose

/** Rooms the call can move into, by purpose. */
internal object VoiceModeRooms {
    private val purposes = setOf(RoomInfoPurpose.Main, RoomInfoPurpose.Lifeos, RoomInfoPurpose.Agent)

    /**
     * A null purpose is never in the set, so it is never offered.
     */
    fun offers(purpose: RoomInfoPurpose?): Boolean = purpose in purposes
}
