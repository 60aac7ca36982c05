package life.lifeos.feature.roomdetails.rules

import life.lifeos.core.contracts.RoomInfoInviteSeats

/**
 * The room's member limit as the invite sheet meets it: how many seats the
 * members leave free, and whether the current selection overruns them.
 */
data class InviteSeats(val limit: Int, val free: Int) {
    /**
     * Taking exactly the free seats is allowed; if taken exceeds limit, free is negative and any
     * selection overruns.
     */
    fun exceeded(selected: Int): Boolean = selected > free

    companion object {
        /**
         * Example: limit 10, taken 7 gives free 3, so selecting 4 exceeds.
         */
        fun of(seats: RoomInfoInviteSeats?): InviteSeats? =
            seats?.let { InviteSeats(limit = it.limit.toInt(), free = (it.limit - it.taken).toInt()) }
    }
}
