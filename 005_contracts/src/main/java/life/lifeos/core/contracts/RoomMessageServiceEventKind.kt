/*
 * Maps service-message event strings to a closed set of singleton kinds, with an Unknown case that
 * keeps any unrecognised string instead of rejecting it.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * Service-message event types for group lifecycle, admin transitions,
 * archive/context-clear, voice-session records, and external-agent activity.
 *
 * Values outside [known] fall back to [Unknown], which carries the raw string.
 */
@Serializable(with = RoomMessageServiceEventKindSerializer::class)
sealed interface RoomMessageServiceEventKind {
    /**
     * This is the exact string that of() compares against. Each singleton's value must stay
     * distinct, or the first match in known would hide later ones.
     */
    val raw: String

    /**
     * Each kind is a data object, so it has exactly one instance, and a when over the sealed
     * interface is exhaustive once Unknown is covered.
     */
    data object MemberJoined : RoomMessageServiceEventKind { override val raw = "member_joined" }
    data object MemberLeft : RoomMessageServiceEventKind { override val raw = "member_left" }
    data object MemberRemoved : RoomMessageServiceEventKind { override val raw = "member_removed" }
    data object OwnershipTransferred : RoomMessageServiceEventKind { override val raw = "ownership_transferred" }
    data object OwnershipTransferredStaying : RoomMessageServiceEventKind { override val raw = "ownership_transferred_staying" }
    data object AdminGranted : RoomMessageServiceEventKind { override val raw = "admin_granted" }
    data object AdminRevoked : RoomMessageServiceEventKind { override val raw = "admin_revoked" }
    data object MessagePinned : RoomMessageServiceEventKind { override val raw = "message_pinned" }
    data object MessageUnpinned : RoomMessageServiceEventKind { override val raw = "message_unpinned" }
    data object GroupArchived : RoomMessageServiceEventKind { override val raw = "group_archived" }
    data object ContextCleared : RoomMessageServiceEventKind { override val raw = "context_cleared" }
    data object PlatformAlert : RoomMessageServiceEventKind { override val raw = "platform_alert" }
    data object Call : RoomMessageServiceEventKind { override val raw = "call" }
    data object CallStarted : RoomMessageServiceEventKind { override val raw = "call_started" }
    data object VoiceSession : RoomMessageServiceEventKind { override val raw = "voice_session" }
    data object GoalStatus : RoomMessageServiceEventKind { override val raw = "goal_status" }
    data object SiteLead : RoomMessageServiceEventKind { override val raw = "site_lead" }
    data object ExternalAgentNotice : RoomMessageServiceEventKind { override val raw = "external_agent_notice" }
    data object ExternalAgentLeftGroup : RoomMessageServiceEventKind { override val raw = "external_agent_left_group" }

    /** A kind outside [known], keeping its [raw] value. */
    data class Unknown(override val raw: String) : RoomMessageServiceEventKind

    companion object {
        /**
         * This list is the lookup table for of(). A new data object that is not added here parses
         * as Unknown carrying its own raw string. Unknown itself is not listed.
         */
        val known: List<RoomMessageServiceEventKind> = listOf(
            MemberJoined, MemberLeft, MemberRemoved,
            OwnershipTransferred, OwnershipTransferredStaying,
            AdminGranted, AdminRevoked,
            MessagePinned, MessageUnpinned,
            GroupArchived, ContextCleared,
            PlatformAlert, Call, CallStarted, VoiceSession,
            GoalStatus, SiteLead,
            ExternalAgentNotice, ExternalAgentLeftGroup,
        )
        /**
         * The scan is linear and case-sensitive: of("admin_granted") yields AdminGranted, while
         * of("Admin_Granted") yields Unknown("Admin_Granted"). An Unknown("admin_granted") built
         * by hand does not equal AdminGranted, so kinds should be built through this function.
         */
        fun of(raw: String): RoomMessageServiceEventKind = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
