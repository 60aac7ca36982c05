/*
 * Turns one RoomMessage into the text of a centered timeline line, or null when the message is an
 * ordinary one. The checks run in a fixed order: a continuation first, then the membership table,
 * then the remaining kinds, and finally the message's own text. Every membership sentence gets the
 * same actor and subject arguments, so adding a kind there needs only a new table entry.
 */
package life.lifeos.core.featurekit

import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.contracts.RoomMessageServiceEventKind
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

// Every membership sentence, in one table; each takes the actor and subject names.
private val membershipTexts: Map<RoomMessageServiceEventKind, StringKey> = mapOf(
    RoomMessageServiceEventKind.MemberJoined to StringKeys.nativeServiceEventMemberJoined,
    RoomMessageServiceEventKind.MemberLeft to StringKeys.nativeServiceEventMemberLeft,
    RoomMessageServiceEventKind.MemberRemoved to StringKeys.nativeServiceEventMemberRemoved,
    RoomMessageServiceEventKind.OwnershipTransferred to StringKeys.nativeServiceEventOwnershipTransferred,
    RoomMessageServiceEventKind.OwnershipTransferredStaying to StringKeys.nativeServiceEventOwnershipTransferredStaying,
    RoomMessageServiceEventKind.AdminGranted to StringKeys.nativeServiceEventAdminGranted,
    RoomMessageServiceEventKind.AdminRevoked to StringKeys.nativeServiceEventAdminRevoked,
    RoomMessageServiceEventKind.GroupArchived to StringKeys.nativeServiceEventGroupArchived,
    RoomMessageServiceEventKind.ContextCleared to StringKeys.nativeServiceEventContextCleared,
)

/**
 * A continuation or service event as one centered chat-timeline line, or null for an
 * ordinary message.
 */
fun Localizer.serviceEvent(message: RoomMessage, group: Boolean = false): String? {
    // A continuation returns before serviceEvent is read, so it wins even when the same message
    // also carries a service event.
    message.continuation?.let {
        // Inside a group another sender's continuation names them; otherwise the plain form.
        return when {
            group && !message.author.isSelf -> text(
                StringKeys.conversationMessageContinuationBy,
                mapOf("name" to message.author.displayName),
            )
            else -> text(StringKeys.conversationMessageContinuation)
        }
    }
    // A message with neither a continuation nor a service event gives null, which is how callers
    // tell an ordinary message from a service line.
    val event = message.serviceEvent ?: return null
    // Kinds found in the table return here and never reach the when below; a missing subject name
    // is passed as an empty string.
    membershipTexts[event.kind]?.let { key ->
        return text(key, mapOf("actor" to event.actorName, "subject" to (event.subjectName ?: "")))
    }
    return when (event.kind) {
        // When the call or voice-session record is absent, the message's own text is shown
        // instead; only callRecord is given the group flag.
        RoomMessageServiceEventKind.Call ->
            message.call?.let { record -> callRecord(record, group) } ?: message.text
        RoomMessageServiceEventKind.VoiceSession ->
            message.voiceSession?.let { record -> voiceSessionRecord(record) } ?: message.text
        RoomMessageServiceEventKind.CallStarted -> text(
            StringKeys.conversationGroupCallStarted,
            mapOf("name" to event.actorName),
        )
        RoomMessageServiceEventKind.MessagePinned -> text(
            StringKeys.conversationServiceEventMessagePinned,
            mapOf("name" to event.actorName),
        )
        RoomMessageServiceEventKind.MessageUnpinned -> text(
            StringKeys.conversationServiceEventMessageUnpinned,
            mapOf("name" to event.actorName),
        )
        RoomMessageServiceEventKind.ExternalAgentLeftGroup -> text(
            StringKeys.nativeAgentIntegrationsGroupLeft,
            mapOf("agent" to event.actorName),
        )
        // This branch matches by equality, so only this exact Unknown value gets the unreadable
        // text; any other unlisted kind falls back to message.text.
        RoomMessageServiceEventKind.Unknown("unreadable") ->
            text(StringKeys.nativeArtifactsMessageUnreadable)
        else -> message.text
    }
}
