/*
 * Maps each value of the "kind" discriminator to the payload class and serializer used for that
 * kind of Telegram command result. Three kinds (open_chat, create_group and add_contact) share
 * TelegramOpenedChat, so the payload class alone does not tell which of those three kinds was
 * sent. The two lambdas connect the fallback case to Unknown: unknown wraps the raw JSON of an
 * unmatched kind in Unknown, and unknownRaw takes that JSON back out. For any other value,
 * unknownRaw gives null.
 */
package life.lifeos.core.contracts

/**
 * The discriminator strings are the values written on the wire, so renaming one changes which
 * payloads are recognised. To add a kind, add a UnionVariant.payload entry whose string, class and
 * serializer match each other.
 */
object TelegramCommandResultSerializer : DiscriminatedUnionSerializer<TelegramCommandResult>(
    serialName = "TelegramCommandResult",
    discriminator = "kind",
    variants = listOf(
        UnionVariant.payload("create_folder", TelegramCreatedFolder::class, TelegramCreatedFolder.serializer()),
        UnionVariant.payload("search_messages", TelegramMessageSearch::class, TelegramMessageSearch.serializer()),
        UnionVariant.payload("search_peers", TelegramPeerSearch::class, TelegramPeerSearch.serializer()),
        UnionVariant.payload("context", TelegramContext::class, TelegramContext.serializer()),
        UnionVariant.payload("pinned", TelegramPinnedMessages::class, TelegramPinnedMessages.serializer()),
        UnionVariant.payload("scheduled", TelegramScheduledMessages::class, TelegramScheduledMessages.serializer()),
        UnionVariant.payload("saved_dialogs", TelegramSavedDialogs::class, TelegramSavedDialogs.serializer()),
        UnionVariant.payload("saved_history", TelegramSavedHistory::class, TelegramSavedHistory.serializer()),
        UnionVariant.payload("open_chat", TelegramOpenedChat::class, TelegramOpenedChat.serializer()),
        UnionVariant.payload("create_group", TelegramOpenedChat::class, TelegramOpenedChat.serializer()),
        UnionVariant.payload("add_contact", TelegramOpenedChat::class, TelegramOpenedChat.serializer()),
        UnionVariant.payload("profile", TelegramChatProfile::class, TelegramChatProfile.serializer()),
        UnionVariant.payload("members", TelegramChatMembers::class, TelegramChatMembers.serializer()),
        UnionVariant.payload("add_members", TelegramMembersAdded::class, TelegramMembersAdded.serializer()),
        UnionVariant.payload("invites", TelegramInviteList::class, TelegramInviteList.serializer()),
        UnionVariant.payload("invite", TelegramInviteResult::class, TelegramInviteResult.serializer()),
        UnionVariant.payload("invite_check", TelegramInvitePreview::class, TelegramInvitePreview.serializer()),
        UnionVariant.payload("invite_join", TelegramInviteJoined::class, TelegramInviteJoined.serializer()),
        UnionVariant.payload("create_channel", TelegramChannelCreated::class, TelegramChannelCreated.serializer()),
        UnionVariant.payload("topic_manage", TelegramForumTopicChanged::class, TelegramForumTopicChanged.serializer()),
    ),
    unknown = { TelegramCommandResult.Unknown(it) },
    unknownRaw = { (it as? TelegramCommandResult.Unknown)?.raw },
)
