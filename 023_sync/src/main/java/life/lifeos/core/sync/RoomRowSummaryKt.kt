@file:JvmName("RoomRowSummaryKt")

package life.lifeos.core.sync

import life.lifeos.core.contracts.RoomAvatarPresentationPeople
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.contracts.RoomMemberKind

/**
 * Extensions for [RoomEntry].
 */

val RoomEntry.readThroughMessageId: String?
    get() = if (unreadCount > 0L) lastMessage?.id else null

/**
 * Only the Main purpose counts as verified.
 */
val RoomEntry.isVerified: Boolean
    get() = purpose == RoomInfoPurpose.Main

/**
 * The other human's user id, when this room is a direct room whose avatar roster holds
 * exactly one participant, no extra count, and that participant is not an agent;
 * `null` otherwise.
 */
val RoomEntry.directPartnerId: String?
    get() {
        if (purpose != RoomInfoPurpose.Direct) return null
        val res = (avatar as? RoomAvatarPresentationPeople) ?: return null
        // singleOrNull gives null for an empty roster and for one with several people.
        val peer = res.people.singleOrNull() ?: return null
        // A non-zero extraCount means members beyond the listed roster.
        if (res.extraCount != 0L) return null
        if (peer.kind == RoomMemberKind.Agent) return null
        return peer.id
    }
