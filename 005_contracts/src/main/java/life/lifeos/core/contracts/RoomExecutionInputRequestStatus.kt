/*
 * Models a request status as an open set: three known values plus Unknown, which keeps any other
 * raw string so that an unrecognized value still maps to a status.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RoomExecutionInputRequestStatusSerializer::class)
sealed interface RoomExecutionInputRequestStatus {
    val raw: String

    data object Pending       : RoomExecutionInputRequestStatus { override val raw = "pending" }
    data object Answered      : RoomExecutionInputRequestStatus { override val raw = "answered" }
    data object Expired       : RoomExecutionInputRequestStatus { override val raw = "expired" }

    // Any raw value not in the known set is kept as-is.
    data class Unknown(override val raw: String) : RoomExecutionInputRequestStatus

    companion object {
        val known = listOf(Pending, Answered, Expired)
        /**
         * Matches raw exactly and case-sensitively against known, so "answered" gives Answered
         * while "Answered" gives Unknown("Answered").
         */
        fun of(raw: String): RoomExecutionInputRequestStatus =
            known.find { it.raw == raw } ?: Unknown(raw)
    }
}
