package life.lifeos.core.sync

import life.lifeos.core.contracts.RoomMuteDuration

/**
 * What to do to a room's mute rule.
 */
sealed interface RoomMuteChange {
    /** The person timed silence for this long. */
    data class For(val duration: RoomMuteDuration) : RoomMuteChange

    /** The person put alerts back on. */
    data object TurnOff : RoomMuteChange

    /** The mute rule stays as it is. */
    data object Keep : RoomMuteChange
}
