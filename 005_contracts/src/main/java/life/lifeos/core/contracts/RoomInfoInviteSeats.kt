/*
 * Serializable pair of counts: a seat limit and seats taken.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
public data class RoomInfoInviteSeats(
    public val limit: Long,
    public val taken: Long,
)
