/*
 * Picks where a talk action goes, checked in this order: an active voice session's room,
 * withdrawn, the first Main room, otherwise no agent chat.
 */
package life.lifeos.core.shell.navigation

import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.voicemode.VoiceModeState

internal sealed interface TalkTarget {
    data class Ongoing(val roomId: String) : TalkTarget
    data class Start(val roomId: String) : TalkTarget
    data object NoAgentChat : TalkTarget
    data object Withdrawn : TalkTarget

    companion object {
        fun of(
            current: VoiceModeState?,
            rooms: List<RoomEntry>,
            withdrawn: Boolean,
        ): TalkTarget {
            // An inactive session, or one without a roomId, falls through to the later checks.
            current?.roomId?.takeIf { current.isActive }?.let { return Ongoing(it) }
            if (withdrawn) return Withdrawn
            // Only the first Main room is used, and an empty list yields NoAgentChat.
            rooms
                .firstOrNull { it.purpose == RoomInfoPurpose.Main }
                ?.id
                ?.let { return Start(it) }
            return NoAgentChat
        }
    }
}
