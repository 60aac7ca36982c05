package life.lifeos.core.sync

import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.network.ApiError

/** The outcome of delivering a reaction. */
sealed interface ReactionDelivery {
    /** The cached message is kept as it is. */
    data object Kept : ReactionDelivery

    /** Carries the message the reaction was applied to. */
    data class Applied(val message: RoomMessage) : ReactionDelivery

    /** The reaction was refused with [error]. */
    data class Refused(val error: ApiError) : ReactionDelivery
}
