// Local stand-in for the program's server (which can't be had here): the inside of the Telegram
// chats of each account's linked Telegram accounts, kept in memory: the messages sent there (text,
// uploaded files, replies, forwards), their edits, deletions, reactions and pins, scheduled
// messages that post when due, saves to Saved Messages, context, search, the chat actions, the
// files uploaded to send (with a video's thumbnail) and served back, the messages of each forum
// topic, and the import of messages into a LifeOS room. Every Telegram command finishes at once,
// and `GET .../commands/{id}` reads it back. Which chats an account has, their titles, topics and
// sponsored messages come from the Telegram accounts' state (`Telegram.kt`). Two users' chat is one
// conversation that both read, a group's one for all its members; typing shows to no one.
package life.lifeos.stubs.server

import java.io.ByteArrayInputStream
import java.net.URLDecoder
import javax.imageio.ImageIO
import java.time.Instant
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import mockwebserver3.MockResponse
import okhttp3.MultipartReader
import okio.Buffer
import life.lifeos.core.contracts.CreateTelegramImport
import life.lifeos.core.contracts.DeleteTelegramMessages
import life.lifeos.core.contracts.EditTelegramMessage
import life.lifeos.core.contracts.ForwardTelegramMessages
import life.lifeos.core.contracts.PinTelegramMessage
import life.lifeos.core.contracts.ReactTelegramMessage
import life.lifeos.core.contracts.ReadTelegramDialog
import life.lifeos.core.contracts.RealtimeHint
import life.lifeos.core.contracts.RealtimeHintKind
import life.lifeos.core.contracts.SaveTelegramMessages
import life.lifeos.core.contracts.ScheduleTelegramMessage
import life.lifeos.core.contracts.ScheduledTelegramMessages
import life.lifeos.core.contracts.SearchTelegramMessages
import life.lifeos.core.contracts.SendRoomMessage
import life.lifeos.core.contracts.SendTelegramMessage
import life.lifeos.core.contracts.TelegramAttachmentMode
import life.lifeos.core.contracts.TelegramChatAction
import life.lifeos.core.contracts.TelegramChatActionInput
import life.lifeos.core.contracts.TelegramChatProfile
import life.lifeos.core.contracts.TelegramCommandKind
import life.lifeos.core.contracts.TelegramCommandResult
import life.lifeos.core.contracts.TelegramCommandState
import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.contracts.TelegramContext
import life.lifeos.core.contracts.TelegramContextRequest
import life.lifeos.core.contracts.TelegramDeletion
import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.contracts.TelegramForwardOrigin
import life.lifeos.core.contracts.TelegramForwardOriginOrigin
import life.lifeos.core.contracts.TelegramFoundMessage
import life.lifeos.core.contracts.TelegramImport
import life.lifeos.core.contracts.TelegramImportState
import life.lifeos.core.contracts.TelegramMedia
import life.lifeos.core.contracts.TelegramMediaKind
import life.lifeos.core.contracts.TelegramMediaRef
import life.lifeos.core.contracts.TelegramMessage
import life.lifeos.core.contracts.TelegramMessageHit
import life.lifeos.core.contracts.TelegramMessagePage
import life.lifeos.core.contracts.TelegramMessagePreview
import life.lifeos.core.contracts.TelegramMessageSearch
import life.lifeos.core.contracts.TelegramOutgoing
import life.lifeos.core.contracts.TelegramOutgoingState
import life.lifeos.core.contracts.TelegramPeerKind
import life.lifeos.core.contracts.TelegramPinnedMessages
import life.lifeos.core.contracts.TelegramReaction
import life.lifeos.core.contracts.TelegramReplyPreview
import life.lifeos.core.contracts.TelegramSavedDialog
import life.lifeos.core.contracts.TelegramSavedDialogs
import life.lifeos.core.contracts.TelegramSavedHistory
import life.lifeos.core.contracts.TelegramSavedHistoryRequest
import life.lifeos.core.contracts.TelegramScheduledMessages
import life.lifeos.core.contracts.TelegramUpload

/**
 * [reached] tells the accounts' state that a message from the user [from] went to the user [to].
 * [dialogOf] gives the dialog [peer] of the viewer's Telegram account [account] (its id, or "" for
 * the earliest linked one), or null for a chat that account doesn't have; [ownPeer] gives that
 * account's own peer key. Two users' chat, and a group's, is one conversation that each side sees.
 */
class TelegramChat(
    private val lock: Any,
    private val realtime: Realtime,
    private val messenger: Messenger,
    private val ownPeer: (viewer: Account, account: String) -> String?,
    private val reached: (from: String, to: String) -> Unit,
    private val dialogOf: (viewer: Account, account: String, peer: String) -> TelegramDialog?,
) {
    private class Posted(
        val id: Long,
        /** The user who wrote it. */
        val sender: String,
        var text: String,
        val sentAt: Instant,
        val replyTo: Posted? = null,
        val media: TelegramMedia? = null,
        val forward: TelegramForwardOrigin? = null,
        /** In Saved Messages, the chat a message was saved from. */
        val savedPeer: String? = null,
        /** In a forum, the topic it was posted in; none is the General topic. */
        val topicId: Long? = null,
    ) {
        var editedAt: Instant? = null

        /** Each user's reaction. */
        val reactions = LinkedHashMap<String, String>()

        /** The users who deleted it for themselves only. */
        val hiddenFor = HashSet<String>()
    }

    private class Conversation {
        val messages = mutableListOf<Posted>()
        val pinned = LinkedHashSet<Long>()

        /** How far each user has read. */
        val readThrough = HashMap<String, Long>()

        /** The LifeOS accounts that opened it, told of each change. */
        val watchers = HashSet<String>()
        var lastId = 0L
    }

    /** One account's side of a conversation: what only it has. */
    private inner class Chat(val viewer: Account, val account: String, val peer: String, val own: String, val talk: Conversation) {
        val scheduled = mutableListOf<Posted>()
        var muted = false
        var blocked = false
        var joined = false
    }

    /** A file uploaded by the account [owner] (viewer and account), to send. */
    private class Upload(val owner: String, val record: TelegramUpload, val bytes: ByteArray)

    private val conversations = HashMap<String, Conversation>()
    private val chats = HashMap<String, Chat>()
    private val commands = HashMap<String, TelegramCommandStatus>()
    private val uploads = HashMap<String, Upload>()
    private val imports = HashMap<String, TelegramImport>()
    private val timer = Executors.newSingleThreadScheduledExecutor { Thread(it, "telegram-scheduled").apply { isDaemon = true } }

    init {
        // Scheduled messages post when their time comes, whether or not the chat is open.
        timer.scheduleAtFixedRate({ synchronized(lock) { chats.values.forEach(::postDue) } }, 1, 1, TimeUnit.SECONDS)
    }

    /** The newest messages before [before], in the forum topic [topicId] when one is named. */
    fun page(viewer: Account, account: String, peer: String, before: Long?, topicId: Long? = null): TelegramMessagePage {
        val chat = chat(viewer, account, peer)
        val older = shown(chat).filter { (before == null || it.id < before) && (topicId == null || (it.topicId ?: GENERAL) == topicId) }
        val page = older.takeLast(PAGE)
        return TelegramMessagePage(
            dialog = dialog(chat), hasOlder = older.size > page.size, loading = false,
            messages = page.map { render(chat, it) }, outgoing = emptyList(), sponsored = emptyList(),
        )
    }

    /** A text, files or both; a reply names a message of this chat. */
    fun send(viewer: Account, account: String, peer: String, input: SendTelegramMessage): TelegramOutgoing {
        val chat = writable(chat(viewer, account, peer))
        val files = input.attachments.orEmpty().map { attachment ->
            val upload = uploads[attachment.uploadId]?.takeIf { it.owner == owner(viewer, account) } ?: throw Refusal(404, "telegram_upload_unknown")
            media(upload, attachment.`as`, attachment.thumbUploadId?.takeIf { uploads[it]?.owner == owner(viewer, account) })
        }
        if (input.text.isBlank() && files.isEmpty()) throw Refusal(400, "telegram_message_empty")
        val replyTo = input.replyTo?.let { id -> message(chat, id) }
        // Each file goes as a message of its own; the text rides on the last one, as a caption.
        val posted = files.ifEmpty { listOf(null) }.mapIndexed { index, media ->
            post(chat, if (index == files.lastIndex || files.isEmpty()) input.text.trim() else "", media, replyTo.takeIf { index == 0 },
                topicId = input.topicId?.toLong() ?: replyTo?.topicId)
        }
        changed(chat)
        return TelegramOutgoing(
            attachments = input.attachments.orEmpty(), clientRequestId = input.clientRequestId, createdAt = Instant.now().toString(),
            files = emptyList(), messageId = posted.last().id, replyTo = input.replyTo, state = TelegramOutgoingState.Sent,
            text = input.text,
        )
    }

    /** Only one's own message is edited. */
    fun edit(viewer: Account, account: String, peer: String, messageId: Long, input: EditTelegramMessage): TelegramCommandStatus {
        val chat = chat(viewer, account, peer)
        val message = message(chat, messageId)
        // Only the sender is checked here, so a forwarded copy and a message of any age can be
        // edited. Telegram refuses edits to forwarded messages, and outside Saved Messages it
        // refuses edits to messages older than 48 hours.
        if (message.sender != chat.own) throw Refusal(403, "telegram_edit_forbidden")
        if (input.text.isBlank() && message.media == null) throw Refusal(400, "telegram_message_empty")
        message.text = input.text.trim()
        message.editedAt = Instant.now()
        changed(chat)
        return done(viewer, TelegramCommandKind.Edit)
    }

    /** For everyone, one's own messages or any in a chat of two; else for oneself only. */
    fun delete(viewer: Account, account: String, peer: String, input: DeleteTelegramMessages): TelegramCommandStatus {
        val chat = chat(viewer, account, peer)
        val chosen = input.messageIds.map { message(chat, it) }
        val twoOf = dialog(chat).kind == TelegramPeerKind.User
        chosen.forEach {
            if (input.everyone && (twoOf || it.sender == chat.own)) {
                chat.talk.messages -= it
                chat.talk.pinned -= it.id
            } else {
                it.hiddenFor += chat.own
            }
        }
        changed(chat)
        return done(viewer, TelegramCommandKind.Delete)
    }

    /** One reaction of each user's own on a message; none takes it back. */
    fun react(viewer: Account, account: String, peer: String, messageId: Long, input: ReactTelegramMessage): TelegramCommandStatus {
        val chat = chat(viewer, account, peer)
        val message = message(chat, messageId)
        input.emoji?.takeIf { it.isNotBlank() }?.let { message.reactions[chat.own] = it } ?: message.reactions.remove(chat.own)
        changed(chat)
        return done(viewer, TelegramCommandKind.React)
    }

    fun pin(viewer: Account, account: String, peer: String, messageId: Long, input: PinTelegramMessage): TelegramCommandStatus {
        val chat = chat(viewer, account, peer)
        message(chat, messageId)
        // Pinning here only marks the id. In a group, Telegram also posts a service message
        // announcing the pin, but this stub never produces service messages: every preview it
        // builds carries service = false.
        if (input.pinned) chat.talk.pinned += messageId else chat.talk.pinned -= messageId
        changed(chat)
        return done(viewer, TelegramCommandKind.Pin)
    }

    fun pinned(viewer: Account, account: String, peer: String): TelegramCommandStatus {
        val chat = chat(viewer, account, peer)
        val pins = shown(chat).filter { it.id in chat.talk.pinned }
        return done(viewer, TelegramCommandKind.Pinned, TelegramPinnedMessages(messages = pins.map { render(chat, it) }))
    }

    /** A message to post at a later time; one due already is refused. */
    fun schedule(viewer: Account, account: String, peer: String, input: ScheduleTelegramMessage): TelegramCommandStatus {
        val chat = writable(chat(viewer, account, peer))
        if (input.text.isBlank()) throw Refusal(400, "telegram_message_empty")
        val at = Instant.parse(input.sendAt)
        // Only a time in the past is refused here, so a message can be scheduled any distance
        // ahead. Telegram refuses a scheduled time more than a year away.
        if (!at.isAfter(Instant.now())) throw Refusal(400, "telegram_schedule_refused")
        val replyTo = input.replyTo?.let { message(chat, it.toLong()) }
        chat.scheduled += Posted(++chat.talk.lastId, chat.own, input.text.trim(), at, replyTo)
        return done(viewer, TelegramCommandKind.Schedule)
    }

    fun scheduled(viewer: Account, account: String, peer: String): TelegramCommandStatus {
        val chat = chat(viewer, account, peer)
        return done(viewer, TelegramCommandKind.Scheduled, TelegramScheduledMessages(messages = chat.scheduled.sortedBy { it.sentAt }.map { render(chat, it) }))
    }

    fun sendScheduled(viewer: Account, account: String, peer: String, input: ScheduledTelegramMessages, now: Boolean): TelegramCommandStatus {
        val chat = chat(viewer, account, peer)
        val ids = input.messageIds.map { it.toLong() }.toSet()
        val chosen = chat.scheduled.filter { it.id in ids }
        if (chosen.size != ids.size) throw Refusal(404, "telegram_message_unknown")
        chat.scheduled.removeAll(chosen)
        if (now) chosen.forEach { post(chat, it.text, it.media, it.replyTo) }
        changed(chat)
        return done(viewer, if (now) TelegramCommandKind.ScheduledSendNow else TelegramCommandKind.ScheduledDelete)
    }

    /** Copies of the messages in the chat [input.to] of the same account, each naming where it came from. */
    fun forward(viewer: Account, account: String, peer: String, input: ForwardTelegramMessages): TelegramCommandStatus {
        val from = chat(viewer, account, peer)
        val to = writable(chat(viewer, account, input.to))
        // Into Saved Messages, each keeps the chat it came from.
        copy(from, input.messageIds, to, savedPeer = peer.takeIf { to.peer == to.own })
        return done(viewer, TelegramCommandKind.Forward)
    }

    /** Copies into the account's Saved Messages, which keep the chat each one came from. */
    fun save(viewer: Account, account: String, peer: String, input: SaveTelegramMessages): TelegramCommandStatus {
        val from = chat(viewer, account, peer)
        copy(from, input.messageIds.map { it.toLong() }, chat(viewer, account, from.own), savedPeer = peer)
        return done(viewer, TelegramCommandKind.Send)
    }

    /** The messages around [TelegramContextRequest.messageId]. */
    fun context(viewer: Account, account: String, peer: String, input: TelegramContextRequest): TelegramCommandStatus {
        val chat = chat(viewer, account, peer)
        val all = shown(chat)
        val at = all.indexOf(message(chat, input.messageId))
        val around = all.subList((at - CONTEXT).coerceAtLeast(0), (at + CONTEXT + 1).coerceAtMost(all.size))
        return done(viewer, TelegramCommandKind.Context, TelegramContext(messages = around.map { render(chat, it) }, more = around.last() != all.last(), target = input.messageId))
    }

    fun profile(viewer: Account, account: String, peer: String): TelegramCommandStatus {
        val chat = chat(viewer, account, peer)
        val dialog = dialog(chat)
        // The profile always reports contact = false, whatever the account's contact list holds.
        // Telegram tells whether the peer is one of the account's contacts.
        return done(
            viewer, TelegramCommandKind.Profile,
            TelegramChatProfile(
                blocked = chat.blocked, contact = false, member = dialog.canSend, muted = chat.muted, peer = peer,
                peerKind = dialog.kind, title = dialog.title, username = dialog.username,
            ),
        )
    }

    /** Muting, blocking, joining, and clearing the history for oneself; leaving or deleting forgets this side of the chat. */
    fun act(viewer: Account, account: String, peer: String, input: TelegramChatActionInput): TelegramCommandStatus {
        val chat = chat(viewer, account, peer)
        when (input.action) {
            TelegramChatAction.Mute, TelegramChatAction.Unmute -> chat.muted = input.action == TelegramChatAction.Mute
            TelegramChatAction.Block, TelegramChatAction.Unblock -> chat.blocked = input.action == TelegramChatAction.Block
            TelegramChatAction.Join -> chat.joined = true
            TelegramChatAction.Clear -> chat.talk.messages.forEach { it.hiddenFor += chat.own }
            TelegramChatAction.Delete, TelegramChatAction.Leave -> {
                chat.talk.messages.forEach { it.hiddenFor += chat.own }
                chats.remove(key(viewer, account, peer))
            }
            else -> throw Refusal(400, "telegram_chat_action_invalid")
        }
        changed(chat)
        return done(viewer, TelegramCommandKind.Chat)
    }

    /** The account has read the chat through [input.maxMessageId]; the other side sees it read. */
    fun read(viewer: Account, account: String, peer: String, input: ReadTelegramDialog) {
        val chat = chat(viewer, account, peer)
        chat.talk.readThrough.merge(chat.own, input.maxMessageId, ::maxOf)
        changed(chat)
    }

    /** Typing shows to no one: the activity read shows none. */
    fun typing(viewer: Account, account: String, peer: String) {
        chat(viewer, account, peer)
    }

    /** A file sent in one multipart request: a `clientRequestId` field and a `file` part. */
    fun upload(viewer: Account, account: String, contentType: String?, body: ByteArray): TelegramUpload {
        val boundary = contentType?.substringAfter("boundary=", "")?.trim('"')?.takeIf { it.isNotEmpty() }
            ?: throw Refusal(400, "multipart_required")
        var file: Triple<String, String, ByteArray>? = null
        MultipartReader(Buffer().write(body), boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val disposition = part.headers["Content-Disposition"].orEmpty()
                if (Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) == "file") {
                    file = Triple(
                        Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: "file",
                        part.headers["Content-Type"] ?: "application/octet-stream",
                        part.body.readByteArray(),
                    )
                }
            }
        }
        val (name, mime, bytes) = file ?: throw Refusal(400, "file_required")
        if (bytes.isEmpty()) throw Refusal(400, "upload_empty")
        ownPeer(viewer, account) ?: throw Refusal(404, "telegram_account_not_connected")
        val record = TelegramUpload(id = "up-${UUID.randomUUID()}", mime = mime, name = name, size = bytes.size.toLong())
        uploads[record.id] = Upload(owner(viewer, account), record, bytes)
        return record
    }

    /** The bytes of a file sent in a chat of the account, or of its thumbnail, named by its key `m.<peer>.<message id>.file|thumb`. */
    fun media(viewer: Account, account: String, key: String): Pair<TelegramUpload, ByteArray> {
        val (peer, id, part) = Regex("m\\.([a-z]+-[0-9]+)\\.([0-9]+)\\.(file|thumb)").matchEntire(key)?.destructured ?: throw Refusal(404, "telegram_media_unknown")
        val media = message(chat(viewer, account, peer), id.toLong()).media
        return uploaded((if (part == "file") media?.file else media?.thumb)?.key.orEmpty()) ?: throw Refusal(404, "telegram_media_unknown")
    }

    /** An upload's record and bytes, as a chat photo made from it is served. */
    fun uploaded(id: String): Pair<TelegramUpload, ByteArray>? = uploads[id]?.let { it.record to it.bytes }

    /** The last message of the forum topic [topicId]. */
    fun lastIn(viewer: Account, account: String, peer: String, topicId: Long): TelegramMessagePreview? {
        val chat = chat(viewer, account, peer)
        return shown(chat).lastOrNull { (it.topicId ?: GENERAL) == topicId }?.let {
            TelegramMessagePreview(it.id, it.media?.kind, outgoing = it.sender == chat.own, sentAt = it.sentAt.toString(), service = false, text = it.text)
        }
    }

    /** A deleted topic's messages go with it. */
    fun dropTopic(viewer: Account, account: String, peer: String, topicId: Long) {
        val chat = chat(viewer, account, peer)
        chat.talk.messages.removeAll { it.topicId == topicId }
        changed(chat)
    }

    /** Messages whose text or file name holds the query, newest first, in one chat or in all of the account's. */
    fun search(viewer: Account, account: String, input: SearchTelegramMessages): TelegramCommandStatus {
        val query = input.query.trim().lowercase()
        val hits = chats.values.filter { it.viewer === viewer && it.account == account && (input.peer == null || it.peer == input.peer) }
            .flatMap { chat -> shown(chat).map { chat to it } }
            .filter { (_, it) -> input.before == null || it.id < input.before.toLong() }
            .filter { (_, it) -> query.isEmpty() || query in it.text.lowercase() || query in it.media?.fileName.orEmpty().lowercase() }
            .filter { (_, it) -> input.filter == null || it.media != null }
            .sortedByDescending { (_, it) -> it.sentAt }
        val page = hits.take(PAGE)
        return done(
            viewer, TelegramCommandKind.SearchMessages,
            TelegramMessageSearch(
                hits = page.map { (chat, it) -> TelegramMessageHit(listed = true, message = found(chat, it), peer = chat.peer, title = dialog(chat).title) },
                nextBefore = page.lastOrNull()?.second?.id?.toDouble()?.takeIf { hits.size > page.size },
            ),
        )
    }

    /** Saved Messages grouped by the chat each message came from. */
    fun savedDialogs(viewer: Account, account: String): TelegramCommandStatus {
        val saved = savedChat(viewer, account)
        val groups = shown(saved).groupBy { it.savedPeer ?: saved.peer }
        return done(
            viewer, TelegramCommandKind.SavedDialogs,
            TelegramSavedDialogs(
                dialogs = groups.map { (from, messages) ->
                    val origin = dialogOf(viewer, account, from)
                    TelegramSavedDialog(
                        kind = origin?.kind ?: TelegramPeerKind.User, message = found(saved, messages.last()), pinned = false,
                        savedPeer = from, title = origin?.title ?: from,
                    )
                },
                more = false,
            ),
        )
    }

    fun savedHistory(viewer: Account, account: String, savedPeer: String, input: TelegramSavedHistoryRequest): TelegramCommandStatus {
        val saved = savedChat(viewer, account)
        val older = shown(saved).filter { (it.savedPeer ?: saved.peer) == savedPeer && (input.before == null || it.id < input.before.toLong()) }
        val page = older.takeLast(PAGE)
        return done(
            viewer, TelegramCommandKind.SavedHistory,
            TelegramSavedHistory(messages = page.map { render(saved, it) }, more = older.size > page.size, savedPeer = savedPeer),
        )
    }

    fun command(viewer: Account, id: String): TelegramCommandStatus =
        commands["${viewer.id}/$id"] ?: throw Refusal(404, "telegram_command_unknown")

    /** The chosen messages, posted into the LifeOS room [roomId] as one message of the viewer's. */
    fun import(viewer: Account, roomId: String, input: CreateTelegramImport): TelegramImport {
        imports["${viewer.id}/${input.clientRequestId}"]?.let { return it }
        val chat = chat(viewer, input.accountId.orEmpty(), input.peer)
        val chosen = input.messageIds.map { message(chat, it) }.sortedBy { it.id }
        if (chosen.isEmpty()) throw Refusal(400, "telegram_import_empty")
        val text = chosen.joinToString("\n") { listOfNotNull(it.media?.fileName, it.text.takeIf(String::isNotBlank)).joinToString(" ") }
        messenger.send(viewer, roomId, SendRoomMessage(clientRequestId = "telegram-import-${input.clientRequestId}", text = text))
        val bytes = chosen.sumOf { it.media?.size ?: 0L }
        return TelegramImport(
            artifacts = emptyList(), bytes = bytes, clientRequestId = input.clientRequestId, createdAt = Instant.now().toString(),
            id = UUID.randomUUID().toString(), roomId = roomId, state = TelegramImportState.Complete, text = text, transferredBytes = bytes,
        ).also {
            imports["${viewer.id}/${input.clientRequestId}"] = it
            imports["${viewer.id}/${it.id}"] = it
        }
    }

    fun imported(viewer: Account, roomId: String, id: String): TelegramImport =
        imports["${viewer.id}/$id"]?.takeIf { it.roomId == roomId } ?: throw Refusal(404, "telegram_import_not_found")

    private fun chat(viewer: Account, account: String, peer: String): Chat {
        val known = dialogOf(viewer, account, peer) ?: throw Refusal(404, "telegram_dialog_unknown")
        val own = ownPeer(viewer, account) ?: throw Refusal(404, "telegram_account_not_connected")
        // Two users share their chat; a group's is one for all its members.
        val talk = conversations.getOrPut(if (known.kind == TelegramPeerKind.User) listOf(own, peer).sorted().joinToString("|") else peer) { Conversation() }
        talk.watchers += viewer.id
        return chats.getOrPut(key(viewer, account, peer)) { Chat(viewer, account, peer, own, talk) }.also(::postDue)
    }

    /** The account's own chat, Saved Messages. */
    private fun savedChat(viewer: Account, account: String): Chat =
        chat(viewer, account, ownPeer(viewer, account) ?: throw Refusal(404, "telegram_account_not_connected"))

    private fun writable(chat: Chat): Chat = chat.also {
        if (!dialog(it).canSend) throw Refusal(403, "telegram_send_forbidden")
        if (it.blocked) throw Refusal(403, "telegram_peer_blocked")
    }

    /** The dialog as the accounts' state knows it, with what this chat holds. */
    private fun dialog(chat: Chat): TelegramDialog {
        val known = dialogOf(chat.viewer, chat.account, chat.peer) ?: throw Refusal(404, "telegram_dialog_unknown")
        val last = shown(chat).lastOrNull()
        return known.copy(
            canSend = known.canSend || chat.joined, muted = chat.muted,
            lastMessage = last?.let {
                TelegramMessagePreview(it.id, it.media?.kind, outgoing = it.sender == chat.own, sentAt = it.sentAt.toString(), service = false, text = it.text)
            },
        )
    }

    private fun shown(chat: Chat): List<Posted> = chat.talk.messages.filter { chat.own !in it.hiddenFor }

    private fun post(chat: Chat, text: String, media: TelegramMedia?, replyTo: Posted? = null, forward: TelegramForwardOrigin? = null, savedPeer: String? = null,
        topicId: Long? = null) =
        Posted(++chat.talk.lastId, chat.own, text, Instant.now(), replyTo, media, forward, savedPeer, topicId).also {
            chat.talk.messages += it
            // A first message to a user puts the chat into their list.
            if (chat.peer != chat.own && dialog(chat).kind == TelegramPeerKind.User) reached(chat.own, chat.peer)
        }

    private fun copy(from: Chat, ids: List<Long>, to: Chat, savedPeer: String?) {
        val title = dialog(from).title
        ids.map { message(from, it) }.forEach {
            post(to, it.text, it.media, forward = TelegramForwardOrigin(title, TelegramForwardOriginOrigin(it.id.toDouble(), from.peer), it.sentAt.toString()), savedPeer = savedPeer)
        }
        changed(to)
    }

    private fun postDue(chat: Chat) {
        val due = chat.scheduled.filter { !it.sentAt.isAfter(Instant.now()) }
        if (due.isEmpty()) return
        chat.scheduled.removeAll(due)
        due.forEach { post(chat, it.text, it.media, it.replyTo, topicId = it.topicId) }
        changed(chat)
    }

    private fun message(chat: Chat, id: Long): Posted =
        shown(chat).firstOrNull { it.id == id } ?: throw Refusal(404, "telegram_message_unknown")

    private fun render(chat: Chat, it: Posted): TelegramMessage {
        val dialog = dialog(chat)
        val outgoing = it.sender == chat.own
        val read = if (outgoing) {
            dialog.saved == true || chat.talk.readThrough.any { (user, through) -> user != chat.own && through >= it.id }
        } else {
            (chat.talk.readThrough[chat.own] ?: 0) >= it.id
        }
        val sender = if (outgoing || dialog.kind == TelegramPeerKind.User) null else dialogOf(chat.viewer, chat.account, it.sender)?.title ?: it.sender
        // mentioned and protected are fixed at false in this stub. A message that names the
        // account's username is therefore never flagged, unlike Telegram, which marks messages
        // that mention the account. No chat here restricts saving or forwarding its content,
        // though Telegram chats can.
        return TelegramMessage(
            deletion = when {
                dialog.saved == true -> TelegramDeletion.Oneself
                outgoing || dialog.kind == TelegramPeerKind.User -> TelegramDeletion.Choice
                else -> TelegramDeletion.Oneself
            },
            editable = outgoing && it.forward == null, editedAt = it.editedAt?.toString(), forward = it.forward, id = it.id,
            // A file, and its thumbnail, go by their message in this chat.
            media = it.media?.let { media ->
                media.copy(file = TelegramMediaRef("m.${chat.peer}.${it.id}.file", ready = true),
                    thumb = media.thumb?.let { _ -> TelegramMediaRef("m.${chat.peer}.${it.id}.thumb", ready = true) })
            },
            mentioned = false, outgoing = outgoing, pinnable = true, protected = false,
            reactions = it.reactions.values.groupingBy { emoji -> emoji }.eachCount().map { (emoji, count) ->
                TelegramReaction(chosen = it.reactions[chat.own] == emoji, count = count.toLong(), emoji = emoji)
            },
            read = read, replyTo = it.replyTo?.let { reply -> TelegramReplyPreview(reply.id, reply.media?.kind, text = reply.text) },
            savedPeer = it.savedPeer, senderName = sender, senderPeer = it.sender.takeIf { sender != null }, sentAt = it.sentAt.toString(), text = it.text,
        )
    }

    private fun found(chat: Chat, it: Posted) = TelegramFoundMessage(
        fileName = it.media?.fileName, id = it.id, media = it.media?.kind, outgoing = it.sender == chat.own, sentAt = it.sentAt.toString(), text = it.text,
    )

    /** The kind Telegram gives a file: the one asked for, or by its type; a picture's size is read from it. */
    private fun media(file: Upload, mode: TelegramAttachmentMode, thumb: String?): TelegramMedia {
        val upload = file.record
        val kind = when {
            mode == TelegramAttachmentMode.Voice -> TelegramMediaKind.Voice
            mode == TelegramAttachmentMode.Video -> TelegramMediaKind.Video
            mode == TelegramAttachmentMode.File -> TelegramMediaKind.Document
            upload.mime == "application/x-tgsticker" || upload.mime == "image/webp" -> TelegramMediaKind.Sticker
            upload.mime == "image/gif" -> TelegramMediaKind.Animation
            upload.mime.startsWith("image/") -> TelegramMediaKind.Photo
            upload.mime.startsWith("video/") -> TelegramMediaKind.Video
            upload.mime.startsWith("audio/") -> TelegramMediaKind.Audio
            else -> TelegramMediaKind.Document
        }
        val image = if (upload.mime.startsWith("image/")) runCatching { ImageIO.read(ByteArrayInputStream(file.bytes)) }.getOrNull() else null
        return TelegramMedia(
            file = TelegramMediaRef(upload.id, ready = true), fileName = upload.name, height = image?.height?.toLong(), kind = kind, mime = upload.mime,
            size = upload.size, spoiler = false, thumb = thumb?.let { TelegramMediaRef(it, ready = true) }, tooLarge = false, width = image?.width?.toLong(),
        )
    }

    private fun done(viewer: Account, kind: TelegramCommandKind, result: TelegramCommandResult? = null): TelegramCommandStatus =
        TelegramCommandStatus(id = UUID.randomUUID().toString(), kind = kind, result = result, state = TelegramCommandState.Done)
            .also { commands["${viewer.id}/${it.id}"] = it }

    /** Tells every account that opened the conversation. */
    private fun changed(chat: Chat) = realtime.publish(chat.talk.watchers, RealtimeHint(RealtimeHintKind.TelegramChanged))

    private fun key(viewer: Account, account: String, peer: String) = "${viewer.id}/$account/$peer"

    private fun owner(viewer: Account, account: String) = "${viewer.id}/$account"

    private companion object {
        const val PAGE = 50
        const val CONTEXT = 10
        const val GENERAL = 1L
    }
}

/** The routes under `/telegram` (the earliest linked account) and `/telegram/accounts/{id}`. */
internal fun StubServer.Call.telegramChatRoutes(chats: TelegramChat): MockResponse? = with(server) {
    if (segments.size >= 3 && segments[0] == "rooms" && segments[2] == "telegram-imports") {
        return when {
            at("POST", "rooms", "*", "telegram-imports") -> json(chats.import(viewer(), segments[1], body<CreateTelegramImport>()))
            at("GET", "rooms", "*", "telegram-imports", "*") -> json(chats.imported(viewer(), segments[1], segments[3]))
            else -> null
        }
    }
    if (segments.firstOrNull() != "telegram") return null
    val chosen = segments.getOrNull(1) == "accounts" && segments.size > 3
    val account = if (chosen) segments[2] else ""
    val rest = segments.drop(if (chosen) 3 else 1)
    fun on(method: String, vararg pattern: String) =
        request.method == method && rest.size == pattern.size && pattern.indices.all { pattern[it] == "*" || pattern[it] == rest[it] }
    val peer = rest.getOrNull(1).orEmpty()
    when {
        on("GET", "dialogs", "*", "messages") -> json(chats.page(viewer(), account, peer, query("before")?.toLong()))
        on("POST", "dialogs", "*", "messages") -> json(chats.send(viewer(), account, peer, body<SendTelegramMessage>()))
        on("PATCH", "dialogs", "*", "messages", "*") -> json(chats.edit(viewer(), account, peer, rest[3].toLong(), body<EditTelegramMessage>()))
        on("POST", "dialogs", "*", "messages", "delete") -> json(chats.delete(viewer(), account, peer, body<DeleteTelegramMessages>()))
        on("POST", "dialogs", "*", "messages", "forward") -> json(chats.forward(viewer(), account, peer, body<ForwardTelegramMessages>()))
        on("POST", "dialogs", "*", "messages", "save") -> json(chats.save(viewer(), account, peer, body<SaveTelegramMessages>()))
        on("POST", "dialogs", "*", "messages", "schedule") -> json(chats.schedule(viewer(), account, peer, body<ScheduleTelegramMessage>()))
        on("POST", "dialogs", "*", "messages", "*", "reaction") ->
            json(chats.react(viewer(), account, peer, rest[3].toLong(), body<ReactTelegramMessage>()))
        on("POST", "dialogs", "*", "messages", "*", "pin") -> json(chats.pin(viewer(), account, peer, rest[3].toLong(), body<PinTelegramMessage>()))
        on("POST", "dialogs", "*", "pinned") -> json(chats.pinned(viewer(), account, peer))
        on("POST", "dialogs", "*", "scheduled") -> json(chats.scheduled(viewer(), account, peer))
        on("POST", "dialogs", "*", "scheduled", "send-now") ->
            json(chats.sendScheduled(viewer(), account, peer, body<ScheduledTelegramMessages>(), now = true))
        on("POST", "dialogs", "*", "scheduled", "delete") ->
            json(chats.sendScheduled(viewer(), account, peer, body<ScheduledTelegramMessages>(), now = false))
        on("POST", "dialogs", "*", "context") -> json(chats.context(viewer(), account, peer, body<TelegramContextRequest>()))
        on("POST", "dialogs", "*", "profile") -> json(chats.profile(viewer(), account, peer))
        on("POST", "dialogs", "*", "actions") -> json(chats.act(viewer(), account, peer, body<TelegramChatActionInput>()))
        on("POST", "dialogs", "*", "read") -> chats.read(viewer(), account, peer, body<ReadTelegramDialog>()).let { empty() }
        on("POST", "dialogs", "*", "typing") -> chats.typing(viewer(), account, peer).let { empty() }
        on("POST", "uploads") -> json(chats.upload(viewer(), account, request.headers["Content-Type"], request.body?.toByteArray() ?: ByteArray(0)))
        on("GET", "media", "*") -> chats.media(viewer(), account, rest[1]).let { (upload, bytes) ->
            MockResponse.Builder().code(200).setHeader("Content-Type", upload.mime).body(Buffer().write(bytes)).build()
        }
        on("POST", "search", "messages") -> json(chats.search(viewer(), account, body<SearchTelegramMessages>()))
        on("POST", "saved", "dialogs") -> json(chats.savedDialogs(viewer(), account))
        on("POST", "saved", "dialogs", "*", "history") ->
            json(chats.savedHistory(viewer(), account, URLDecoder.decode(rest[2], Charsets.UTF_8), body<TelegramSavedHistoryRequest>()))
        on("GET", "commands", "*") -> json(chats.command(viewer(), rest[1]))
        else -> null
    }
}
