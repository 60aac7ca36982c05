package life.lifeos.core.featurekit.telegram

import java.time.Instant

import life.lifeos.core.contracts.TelegramChatAction
import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.contracts.TelegramPeerKind
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.TelegramChatMute

/**
 * Builds a chat's menu commands, their labels, their confirmations and their undo notices. A menu
 * lists reads first, then pin, mute, archive, clear, and exits last.
 */
object ChatCommands {

    /** The commands on [dialog], judged mute against [now]. */
    fun of(dialog: TelegramDialog, now: Instant): List<ChatCommand> =
        of(dialog, TelegramChatMute.of(dialog).isMuted(now))

    /**
     * The commands on [dialog]. Two shapes and no other: a Saved Messages thread can be read or deleted;
     * everyone else gets the whole list.
     */
    fun of(dialog: TelegramDialog, muted: Boolean): List<ChatCommand> =
        if (dialog.saved == true) reads(dialog) + ChatCommand.Delete else reads(dialog) + regular(dialog, muted)

    /**
     * Pin, mute and archive are toggles, so each is always present, in its current opposite state.
     */
    private fun regular(dialog: TelegramDialog, muted: Boolean): List<ChatCommand> = buildList {
        add(if (dialog.pinned) ChatCommand.Unpin else ChatCommand.Pin)
        add(if (muted) ChatCommand.Unmute else ChatCommand.Mute)
        add(if (dialog.archived) ChatCommand.Unarchive else ChatCommand.Archive)

        // Clearing is offered only where there is a last message and the kind is known and not a channel.
        if (dialog.lastMessage != null && dialog.kind != TelegramPeerKind.Channel && dialog.kind !is TelegramPeerKind.Unknown) {
            add(ChatCommand.Clear)
        }

        // Exits go last. An Unknown kind adds nothing here.
        addAll(exits(dialog.kind))
    }

    /**
     * A chat with no unread count and no unread mark offers MarkUnread. Otherwise it offers Read,
     * but only when there is a last message. An unread chat with no last message gets neither.
     */
    private fun reads(dialog: TelegramDialog): List<ChatCommand> = when {
        dialog.unreadCount == 0L && !dialog.markedUnread -> listOf(ChatCommand.MarkUnread)
        dialog.lastMessage != null -> listOf(ChatCommand.Read)
        else -> emptyList()
    }

    /**
     * The commands that take the chat off the list. A chat with a user or bot can be deleted or blocked;
     * a group can be deleted; a supergroup or channel can be left; an unknown kind gets none.
     */
    private fun exits(kind: TelegramPeerKind): List<ChatCommand> = when (kind) {
        is TelegramPeerKind.User, is TelegramPeerKind.Bot -> listOf(ChatCommand.Delete, ChatCommand.Block)
        is TelegramPeerKind.Group -> listOf(ChatCommand.Delete)
        is TelegramPeerKind.Supergroup, is TelegramPeerKind.Channel -> listOf(ChatCommand.Leave)
        is TelegramPeerKind.Unknown -> emptyList()
    }

    /** The string key a menu row shows for [command]. The kind tells the two leaves apart. */
    fun label(command: ChatCommand, dialog: TelegramDialog): StringKey = when (command) {
        ChatCommand.Read -> StringKeys.telegramListMenuRead
        ChatCommand.MarkUnread -> StringKeys.telegramListMenuUnread
        ChatCommand.Pin -> StringKeys.telegramListMenuPin
        ChatCommand.Unpin -> StringKeys.telegramListMenuUnpin
        ChatCommand.Mute -> StringKeys.telegramListMenuMute
        ChatCommand.Unmute -> StringKeys.telegramListMenuUnmute
        ChatCommand.Archive -> StringKeys.telegramListMenuArchive
        ChatCommand.Unarchive -> StringKeys.telegramListMenuUnarchive
        ChatCommand.Block -> StringKeys.telegramListMenuBlock
        ChatCommand.Clear -> StringKeys.nativeTelegramListMenuClear
        // Only Group gets the group wording. User, Bot and Saved Messages use the plain delete
        // key.
        ChatCommand.Delete -> if (dialog.kind == TelegramPeerKind.Group) {
            StringKeys.telegramListMenuDeleteGroup
        } else {
            StringKeys.telegramListMenuDelete
        }
        // Leave is offered only to supergroups and channels, so everything but Channel takes the
        // group wording.
        ChatCommand.Leave -> if (dialog.kind == TelegramPeerKind.Channel) {
            StringKeys.telegramListMenuLeaveChannel
        } else {
            StringKeys.telegramListMenuLeaveGroup
        }
    }

    /**
     * What to ask before [command] runs, or null when it runs without asking.
     */
    fun confirmation(command: ChatCommand, dialog: TelegramDialog): ChatConfirmation? = when (command) {
        // The revoke option here exists only for user and bot chats outside Saved Messages;
        // elsewhere it is null.
        ChatCommand.Clear -> ChatConfirmation(
            StringKeys.nativeTelegramListClearConfirmTitle, StringKeys.nativeTelegramListClearConfirmBody,
            StringKeys.nativeTelegramListClearConfirm, revokeOf(command, dialog)
        )
        // Deleting a group never carries a revoke option. Other deletes take whatever revokeOf
        // returns, which may be null.
        ChatCommand.Delete -> if (dialog.kind == TelegramPeerKind.Group) {
            ChatConfirmation(
                StringKeys.telegramListConfirmDeleteGroupTitle, StringKeys.telegramListConfirmDeleteGroupBody,
                StringKeys.telegramListConfirmDelete
            )
        } else {
            ChatConfirmation(
                StringKeys.telegramListConfirmDeleteTitle, StringKeys.telegramListConfirmDeleteBody,
                StringKeys.telegramListConfirmDelete, revokeOf(command, dialog)
            )
        }
        ChatCommand.Leave -> if (dialog.kind == TelegramPeerKind.Channel) {
            ChatConfirmation(
                StringKeys.telegramListConfirmLeaveChannelTitle, StringKeys.telegramListConfirmLeaveChannelBody,
                StringKeys.telegramListConfirmLeave
            )
        } else {
            ChatConfirmation(
                StringKeys.telegramListConfirmLeaveGroupTitle, StringKeys.telegramListConfirmLeaveGroupBody,
                StringKeys.telegramListConfirmLeave
            )
        }
        // Block is offered only to users and bots, so this wording is never shown for groups.
        ChatCommand.Block -> ChatConfirmation(
            StringKeys.telegramListConfirmBlockTitle, StringKeys.telegramListConfirmBlockBody,
            StringKeys.telegramListConfirmBlock
        )
        else -> null
    }

    /**
     * The option to also remove the conversation for the other side when clearing or deleting. Only
     * chats with a user or bot offer it, and never Saved Messages.
     */
    fun revokeOf(command: ChatCommand, dialog: TelegramDialog): RevokeOption? {
        // saved is nullable; null counts as not saved.
        if (dialog.saved == true) return null
        val isPrivate = dialog.kind == TelegramPeerKind.User || dialog.kind == TelegramPeerKind.Bot
        if (!isPrivate) return null
        return when (command) {
            ChatCommand.Clear -> RevokeOption(
                StringKeys.telegramChatClearRevoke, StringKeys.telegramListConfirmClearRevokeBody
            )
            ChatCommand.Delete -> RevokeOption(
                StringKeys.telegramChatDeleteRevoke, StringKeys.telegramListConfirmDeleteRevokeBody
            )
            else -> null
        }
    }

    /** The snackbar line that says [action] happened, or null when there is none to say. */
    fun undoNotice(action: TelegramChatAction?, dialog: TelegramDialog): StringKey? = when (action) {
        // A null action, and any action not listed, falls through to no notice.
        TelegramChatAction.Delete -> StringKeys.messengerUndoChatDeleted
        TelegramChatAction.Leave -> if (dialog.kind == TelegramPeerKind.Channel) {
            StringKeys.messengerUndoLeftChannel
        } else {
            StringKeys.messengerUndoLeftGroup
        }
        TelegramChatAction.Clear -> StringKeys.messengerUndoHistoryCleared
        TelegramChatAction.Archive -> StringKeys.messengerArchiveMoved
        else -> null
    }
}
