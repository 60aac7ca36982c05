/*
 * Maps Telegram command names to typed values so that callers can match on a closed set of kinds
 * while still carrying any name this code does not recognise. Each named kind is a singleton that
 * holds one fixed raw string, and the companion's list gathers them for lookup by raw string.
 * Serialization goes through the custom serializer named on the interface.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * Typed kind for a Telegram command, identified by its [raw] value. Values outside [known] are kept as [Unknown].
 */
@Serializable(with = TelegramCommandKindSerializer::class)
sealed interface TelegramCommandKind {
    /**
     * The string that identifies the kind; within this file it is the only link between a typed
     * value and its name.
     */
    val raw: String

    /**
     * The lookup in the companion finds a kind only if its raw string is unique and it is listed
     * in the known list, so any new object must be added there.
     */
    data object Send : TelegramCommandKind { override val raw = "send" }
    data object Edit : TelegramCommandKind { override val raw = "edit" }
    data object Delete : TelegramCommandKind { override val raw = "delete" }
    data object React : TelegramCommandKind { override val raw = "react" }
    data object Pin : TelegramCommandKind { override val raw = "pin" }
    data object Schedule : TelegramCommandKind { override val raw = "schedule" }
    /**
     * Raw strings use lower snake case, and the lookup compares them exactly, so
     * "Scheduled_Send_Now" would become Unknown.
     */
    data object ScheduledSendNow : TelegramCommandKind { override val raw = "scheduled_send_now" }
    data object ScheduledDelete : TelegramCommandKind { override val raw = "scheduled_delete" }
    data object Forward : TelegramCommandKind { override val raw = "forward" }
    data object Chat : TelegramCommandKind { override val raw = "chat" }

    /**
     * Data objects get equality and a toString that prints the object name, such as "CreateGroup",
     * not the raw value.
     */
    data object CreateGroup : TelegramCommandKind { override val raw = "create_group" }
    data object AddContact : TelegramCommandKind { override val raw = "add_contact" }
    data object DeleteContact : TelegramCommandKind { override val raw = "delete_contact" }
    data object OpenChat : TelegramCommandKind { override val raw = "open_chat" }
    data object Profile : TelegramCommandKind { override val raw = "profile" }
    data object SearchMessages : TelegramCommandKind { override val raw = "search_messages" }
    data object SearchPeers : TelegramCommandKind { override val raw = "search_peers" }
    data object Context : TelegramCommandKind { override val raw = "context" }
    data object Pinned : TelegramCommandKind { override val raw = "pinned" }
    data object Scheduled : TelegramCommandKind { override val raw = "scheduled" }
    data object SavedDialogs : TelegramCommandKind { override val raw = "saved_dialogs" }
    data object SavedHistory : TelegramCommandKind { override val raw = "saved_history" }
    data object Members : TelegramCommandKind { override val raw = "members" }
    data object Invites : TelegramCommandKind { override val raw = "invites" }
    data object InviteCheck : TelegramCommandKind { override val raw = "invite_check" }

    data object AddMembers : TelegramCommandKind { override val raw = "add_members" }
    data object Member : TelegramCommandKind { override val raw = "member" }
    data object Admin : TelegramCommandKind { override val raw = "admin" }
    data object ChatPermissions : TelegramCommandKind { override val raw = "chat_permissions" }
    data object ChatInfo : TelegramCommandKind { override val raw = "chat_info" }
    data object ChatPhoto : TelegramCommandKind { override val raw = "chat_photo" }
    data object Invite : TelegramCommandKind { override val raw = "invite" }
    data object DeleteChat : TelegramCommandKind { override val raw = "delete_chat" }
    data object InviteJoin : TelegramCommandKind { override val raw = "invite_join" }
    data object CreateChannel : TelegramCommandKind { override val raw = "create_channel" }
    data object TopicManage : TelegramCommandKind { override val raw = "topic_manage" }
    data object CreateFolder : TelegramCommandKind { override val raw = "create_folder" }

    /**
     * Equality compares only raw, but Unknown("send") still differs from Send. The lookup in the
     * companion never builds an Unknown for a listed name, whereas direct construction can.
     */
    data class Unknown(override val raw: String) : TelegramCommandKind

    companion object {
        /**
         * A linear scan of this list backs the lookup, so a kind left out of it comes back as
         * Unknown even though its object exists.
         */
        val known: List<TelegramCommandKind> = listOf(
            Send, Edit, Delete, React, Pin, Schedule, ScheduledSendNow, ScheduledDelete, Forward, Chat,
            CreateGroup, AddContact, DeleteContact, OpenChat, Profile, SearchMessages, SearchPeers,
            Context, Pinned, Scheduled, SavedDialogs, SavedHistory, Members,
            Invites, InviteCheck, AddMembers, Member, Admin, ChatPermissions, ChatInfo, ChatPhoto, Invite,
            DeleteChat, InviteJoin, CreateChannel, TopicManage, CreateFolder
        )

        /** Returns the known kind with this [raw] value, else an [Unknown] that keeps it. */
        fun of(raw: String): TelegramCommandKind = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
