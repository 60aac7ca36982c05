/*
 * Maps telegram-module action id strings onto one singleton object per known action, and wraps any
 * other string in Unknown instead of failing. Decoding goes through of, which searches the known
 * list. Encoding reads raw back out. A new action must have a unique raw value and be added to
 * known, or it will only ever decode as Unknown.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * `telegram` module agent action identifiers. Values that are not recognized
 * are kept as [Unknown] rather than rejected.
 */
@Serializable(with = TelegramAgentActionSerializer::class)
sealed interface TelegramAgentAction {
    /**
     * This is the wire string. For Unknown it is the input kept unchanged, so an unrecognized id
     * is written back out exactly as it was read.
     */
    val raw: String

    data object ChatsList : TelegramAgentAction {
        override val raw: String = "chats.list"
    }

    data object ChatsOpen : TelegramAgentAction {
        override val raw: String = "chats.open"
    }

    data object HistoryRead : TelegramAgentAction {
        override val raw: String = "history.read"
    }

    data object MessagesSend : TelegramAgentAction {
        override val raw: String = "messages.send"
    }

    data object MessagesSearch : TelegramAgentAction {
        override val raw: String = "messages.search"
    }

    data object PeersSearch : TelegramAgentAction {
        override val raw: String = "peers.search"
    }

    data object GroupsCreate : TelegramAgentAction {
        override val raw: String = "groups.create"
    }

    data object ChatsJoin : TelegramAgentAction {
        override val raw: String = "chats.join"
    }

    data object ChatsLeave : TelegramAgentAction {
        override val raw: String = "chats.leave"
    }

    data object ChatsEdit : TelegramAgentAction {
        override val raw: String = "chats.edit"
    }

    data object InvitesCreate : TelegramAgentAction {
        override val raw: String = "invites.create"
    }

    data object MembersList : TelegramAgentAction {
        override val raw: String = "members.list"
    }

    data object MembersAdd : TelegramAgentAction {
        override val raw: String = "members.add"
    }

    data object MembersRemove : TelegramAgentAction {
        override val raw: String = "members.remove"
    }

    /** Preserves an action id this client version does not yet recognize. */
    data class Unknown(override val raw: String) : TelegramAgentAction

    companion object {
        /**
         * This is the lookup table for of. Since Unknown is a data class, Unknown("chats.list") is
         * not equal to ChatsList, so an object left out of this list breaks equality checks.
         */
        val known: List<TelegramAgentAction> = listOf(
            ChatsList,
            ChatsOpen,
            HistoryRead,
            MessagesSend,
            MessagesSearch,
            PeersSearch,
            GroupsCreate,
            ChatsJoin,
            ChatsLeave,
            ChatsEdit,
            InvitesCreate,
            MembersList,
            MembersAdd,
            MembersRemove,
        )

        /**
         * The search is linear and matches the exact, case-sensitive string. For example,
         * "members.add" returns MembersAdd, while "Members.Add" or an empty string returns
         * Unknown.
         */
        fun of(raw: String): TelegramAgentAction = known.find { it.raw == raw } ?: Unknown(raw)
    }
}
