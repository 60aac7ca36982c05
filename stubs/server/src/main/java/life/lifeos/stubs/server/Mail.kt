// Local stand-in for the program's mail service (the mail provider can't be had here): each
// account's mailbox lives on this server, under the account's own address, with the system labels
// of a webmail (inbox, starred, important, sent, drafts, spam, trash) and threads of letters. A
// letter sent through it lands in the sender's Sent and in the inbox of every recipient who has a
// mailbox here, in the thread of the same conversation; a letter to an address outside this server
// stays in Sent only, as nothing leaves for the internet. Only the agent's drafts carry attachments
// (the files of the message that asked for it) and are written in HTML alone (their plain text is
// kept for snippets and search only), since a send carries neither. Every account's mailbox is connected from the start, as no provider's sign-in
// can be had; a disconnected one stays away. A message to the agent "email <to>; <subject>; <text>"
// has it write a draft in the asker's mailbox, with the files that message carries, in its answer
// as a card whose button sends it.
package life.lifeos.stubs.server

import java.time.Duration
import java.time.Instant
import java.util.UUID
import life.lifeos.core.contracts.ChangeMailLabels
import life.lifeos.core.contracts.MailAccount
import life.lifeos.core.contracts.MailAccountState
import life.lifeos.core.contracts.MailAddress
import life.lifeos.core.contracts.MailAttachment
import life.lifeos.core.contracts.MailChangeRequest
import life.lifeos.core.contracts.MailDisconnectConsequences
import life.lifeos.core.contracts.MailDisconnectRequest
import life.lifeos.core.contracts.MailDisconnectResult
import life.lifeos.core.contracts.MailLabel
import life.lifeos.core.contracts.MailLabelKind
import life.lifeos.core.contracts.MailLabelList
import life.lifeos.core.contracts.MailLabelRole
import life.lifeos.core.contracts.MailMessage
import life.lifeos.core.contracts.MailParticipant
import life.lifeos.core.contracts.MailSendResult
import life.lifeos.core.contracts.MailServiceState
import life.lifeos.core.contracts.MailStatus
import life.lifeos.core.contracts.MailThread
import life.lifeos.core.contracts.MailThreadLabels
import life.lifeos.core.contracts.MailThreadPage
import life.lifeos.core.contracts.MailThreadSummary
import life.lifeos.core.contracts.MailUnreadCounts
import life.lifeos.core.contracts.RealtimeHint
import life.lifeos.core.contracts.RealtimeHintKind
import life.lifeos.core.contracts.SendMail
import life.lifeos.core.contracts.EmailDraftArtifact
import life.lifeos.core.contracts.UiAction
import life.lifeos.core.contracts.UiActionCustom
import life.lifeos.core.contracts.UiLibrary
import life.lifeos.core.contracts.UiNode
import life.lifeos.core.contracts.UiOrigin
import life.lifeos.core.contracts.UiTree
import life.lifeos.core.contracts.UiView
import life.lifeos.core.contracts.contractJson
import kotlinx.serialization.json.JsonPrimitive
import mockwebserver3.MockResponse

class Mail(private val accounts: Accounts, private val realtime: Realtime) {
    /** One copy of a letter in one mailbox, with that mailbox's labels on it. */
    private class Letter(
        val id: String,
        val from: MailAddress,
        val to: List<MailAddress>,
        val cc: List<MailAddress>,
        val subject: String,
        val text: String,
        val sentAt: Instant,
        val labels: MutableSet<String>,
        val html: String? = null,
        val files: List<Attached> = emptyList(),
    )

    private class Attached(val info: MailAttachment, val bytes: ByteArray)

    /** One mailbox's thread of a conversation; every mailbox's thread of it shares [conversation]. */
    private class Thread(val id: String, val conversation: String, val subject: String) {
        val letters = mutableListOf<Letter>()
        val labels: Set<String> get() = letters.flatMapTo(HashSet()) { it.labels }
        val last: Instant get() = letters.maxOf { it.sentAt }
    }

    private class Mailbox(val account: Account) {
        val id: String get() = account.id
        var connected = true
        val threads = LinkedHashMap<String, Thread>()
        var disconnecting: Pair<String, Instant>? = null
    }

    private val boxes = HashMap<String, Mailbox>()
    private val draftsSent = HashMap<Pair<String, String>, MailSendResult>()

    /** The bytes of a file of a chat, for the agent's drafts (Artifacts.kt). */
    internal var chatFile: (Account, String, String) -> ByteArray = { _, _, _ -> throw Refusal(404, "artifact_not_found") }

    internal fun make(room: Messenger.Room, owner: Account?, kind: String, lines: List<String>): Artifacts.Made? {
        val box = owner?.let { box(it) }?.takeIf { kind == "email" && it.connected } ?: return null
        val to = lines.firstOrNull()?.takeIf { '@' in it } ?: return null
        val subject = lines.getOrElse(1) { "" }
        val files = room.messages.lastOrNull { it.author.account === owner }?.artifacts.orEmpty().map {
            Attached(MailAttachment(it.id, it.mime, it.name, it.bytes), chatFile(owner, room.id, it.id))
        }
        val draft = Letter(UUID.randomUUID().toString(), MailAddress(owner.email, owner.displayName), listOf(address(to)), emptyList(), subject,
            lines.drop(2).joinToString("\n"), Instant.now(), mutableSetOf(DRAFT),
            lines.drop(2).joinToString("") { "<p>${it.replace("&", "&amp;").replace("<", "&lt;")}</p>" }, files)
        val thread = Thread(UUID.randomUUID().toString(), UUID.randomUUID().toString(), subject).also { it.letters += draft; box.threads[it.id] = it }
        changed(owner)
        fun node(id: String, type: String, text: String, action: List<UiAction>? = null) =
            UiNode(action = action, id = id, props = mapOf((if (type == "Button") "label" else "text") to JsonPrimitive(text)), type = type)
        val send = UiActionCustom("SendEmailDraft", mapOf("accountId" to JsonPrimitive(box.id), "draftId" to JsonPrimitive(thread.id)))
        val tree = UiTree(
            library = UiLibrary.LifeosUiV2, origin = UiOrigin.Template, root = "draft",
            nodes = listOf(
                UiNode(children = listOf("to", "subject", "text", "send"), id = "draft", props = emptyMap(), type = "Stack"),
                node("to", "Heading", "To $to"), node("subject", "Text", subject), node("text", "Text", draft.text), node("send", "Button", "Send", listOf(send)),
            ),
        )
        return Artifacts.Made(
            "email-draft", contractJson.encodeToString(EmailDraftArtifact.serializer(), EmailDraftArtifact(box.id, thread.id)),
            UiView("To $to: $subject", UiLibrary.LifeosUiV2, UiOrigin.Template, "email-draft", tree),
        )
    }

    /** Sends a draft as written and takes it from Drafts; a repeated request gets the same letter. */
    fun sendDraft(viewer: Account, accountId: String, draftId: String, request: MailChangeRequest): MailSendResult {
        draftsSent[viewer.id to request.clientRequestId]?.let { return it }
        val box = mine(viewer, accountId)
        val draft = box.threads[draftId]?.letters?.singleOrNull()?.takeIf { DRAFT in it.labels } ?: throw Refusal(404, "mail_draft_not_found")
        val sent = send(viewer, accountId, SendMail(draft.cc.map { it.address }, request.clientRequestId, null, draft.subject, draft.text, draft.to.map { it.address }), draft)
        box.threads.remove(draftId)
        return sent.also { draftsSent[viewer.id to request.clientRequestId] = it }
    }

    fun status(viewer: Account): MailStatus = MailStatus(
        accounts = listOfNotNull(box(viewer).takeIf { it.connected }?.let {
            MailAccount(address = viewer.email, id = it.id, provider = PROVIDER, state = MailAccountState.Connected)
        }),
        state = MailServiceState.Available,
    )

    fun unread(viewer: Account) = MailUnreadCounts(
        listOfNotNull(box(viewer).takeIf { it.connected }?.let { box -> box.id to box.threads.values.count { INBOX in it.labels && UNREAD in it.labels }.toLong() }).toMap(),
    )

    fun labels(viewer: Account, accountId: String): MailLabelList {
        val box = mine(viewer, accountId)
        return MailLabelList(SYSTEM.map { (id, role) ->
            val threads = box.threads.values.filter { id in it.labels }
            MailLabel(
                id = id, kind = MailLabelKind.System, name = id.lowercase().replaceFirstChar { it.uppercase() }, role = role,
                threadsTotal = threads.size.toLong(), threadsUnread = threads.count { UNREAD in it.labels }.toLong(),
            )
        })
    }

    /** The threads under [label] (all but spam and trash without one) that match the search, newest first, a page at a time. */
    fun threads(viewer: Account, accountId: String, label: String?, search: String?, cursor: String?): MailThreadPage {
        val box = mine(viewer, accountId)
        val terms = search.orEmpty().trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
        val found = box.threads.values
            .filter { thread -> if (label != null) label in thread.labels else thread.labels.none { it == SPAM || it == TRASH } }
            .filter { thread -> terms.all { matches(thread, it) } }
            .sortedByDescending { it.last }
        val start = cursor?.toIntOrNull()?.coerceAtLeast(0) ?: 0
        val page = found.drop(start).take(PAGE)
        return MailThreadPage(
            nextCursor = (start + page.size).takeIf { it < found.size }?.toString(),
            threads = page.map { summary(box, it) },
        )
    }

    fun thread(viewer: Account, accountId: String, threadId: String): MailThread {
        val thread = thread(mine(viewer, accountId), threadId)
        return MailThread(thread.id, thread.letters.map { render(it) }, thread.subject)
    }

    fun markRead(viewer: Account, accountId: String, threadId: String) {
        thread(mine(viewer, accountId), threadId).letters.forEach { it.labels -= UNREAD }
        changed(viewer)
    }

    fun relabel(viewer: Account, accountId: String, threadId: String, change: ChangeMailLabels): MailThreadLabels {
        val thread = thread(mine(viewer, accountId), threadId)
        val known = SYSTEM.map { it.first }.toSet() + UNREAD
        if ((change.add.orEmpty() + change.remove.orEmpty()).any { it !in known }) throw Refusal(400, "mail_label_unknown")
        thread.letters.forEach { it.labels += change.add.orEmpty(); it.labels -= change.remove.orEmpty().toSet() }
        changed(viewer)
        return MailThreadLabels(thread.labels.toList(), thread.id)
    }

    fun trash(viewer: Account, accountId: String, threadId: String, trashed: Boolean): MailThreadLabels {
        val thread = thread(mine(viewer, accountId), threadId)
        thread.letters.forEach {
            if (trashed) { it.labels += TRASH; it.labels -= INBOX } else { it.labels -= TRASH; if (SENT !in it.labels || (it.to + it.cc).any { to -> to.address == viewer.email }) it.labels += INBOX }
        }
        changed(viewer)
        return MailThreadLabels(thread.labels.toList(), thread.id)
    }

    /** Sends a letter: into the sender's Sent, and into each recipient's inbox here. */
    fun send(viewer: Account, accountId: String, mail: SendMail): MailSendResult = send(viewer, accountId, mail, draft = null)

    /** Sends [mail], with the HTML part and files of the [draft] it was written as. */
    private fun send(viewer: Account, accountId: String, mail: SendMail, draft: Letter?): MailSendResult {
        val box = mine(viewer, accountId)
        val replied = mail.replyToThreadId?.let { thread(box, it) }
        // A reply with no recipients goes back to whoever wrote last, or to those the viewer last wrote to.
        val to = mail.to.map { address(it) }.ifEmpty {
            replied?.letters?.last()?.let { if (it.from.address == viewer.email) it.to else listOf(it.from) }.orEmpty()
        }
        val cc = mail.cc.orEmpty().map { address(it) }
        if (to.isEmpty()) throw Refusal(400, "mail_recipients_required")
        if (mail.subject.isBlank() && mail.text.isBlank()) throw Refusal(400, "mail_empty")
        val conversation = replied?.conversation ?: UUID.randomUUID().toString()
        val subject = mail.subject.trim().ifEmpty { replied?.subject.orEmpty() }
        val now = Instant.now()
        fun copy(labels: Set<String>) = Letter(UUID.randomUUID().toString(), MailAddress(viewer.email, viewer.displayName), to, cc, subject, mail.text, now, labels.toMutableSet(), draft?.html, draft?.files.orEmpty())
        val sent = copy(setOf(SENT))
        val own = replied ?: Thread(UUID.randomUUID().toString(), conversation, subject).also { box.threads[it.id] = it }
        own.letters += sent
        val reached = (to + cc).mapNotNull { accounts.all.firstOrNull { account -> account.email == it.address.lowercase() } }.distinct()
        for (recipient in reached) {
            val inbox = box(recipient)
            val thread = if (recipient === viewer) own
            else inbox.threads.values.firstOrNull { it.conversation == conversation }
                ?: Thread(UUID.randomUUID().toString(), conversation, subject).also { inbox.threads[it.id] = it }
            if (recipient === viewer) sent.labels += setOf(INBOX, UNREAD) else thread.letters += copy(setOf(INBOX, UNREAD))
        }
        realtime.publish((reached.map { it.id } + viewer.id).distinct(), RealtimeHint(RealtimeHintKind.MailChanged))
        return MailSendResult(sent.id, own.id)
    }

    /** What a disconnect takes away; its confirmation word is asked back by the disconnect. */
    fun consequences(viewer: Account, accountId: String, clientRequestId: String): MailDisconnectConsequences {
        val box = mine(viewer, accountId)
        val expires = Instant.now() + Duration.ofMinutes(10)
        box.disconnecting = clientRequestId to expires
        return MailDisconnectConsequences(
            accountId = box.id, address = viewer.email, affectsOtherTenants = false, clientRequestId = clientRequestId,
            confirmation = viewer.email, expiresAt = expires.toString(), services = emptyList(),
        )
    }

    fun disconnect(viewer: Account, accountId: String, request: MailDisconnectRequest): MailDisconnectResult {
        val box = mine(viewer, accountId)
        val asked = box.disconnecting
        if (asked == null || asked.first != request.clientRequestId || asked.second < Instant.now() || request.confirmation != viewer.email) {
            throw Refusal(409, "mail_disconnect_unconfirmed")
        }
        box.connected = false
        box.disconnecting = null
        changed(viewer)
        return MailDisconnectResult(revoked = true, status = status(viewer))
    }

    /**
     * Here has:attachment never matches, not even a thread whose draft carries files. Gmail's
     * search operator of that name matches threads that have attachments.
     */
    private fun matches(thread: Thread, term: String): Boolean = when (term.lowercase()) {
        "is:unread" -> UNREAD in thread.labels
        "is:starred" -> STARRED in thread.labels
        "has:attachment" -> false
        else -> term.lowercase().let { word ->
            word in thread.subject.lowercase() || thread.letters.any {
                word in it.text.lowercase() || word in it.from.address || (it.from.name?.lowercase()?.contains(word) ?: false)
            }
        }
    }

    private fun summary(box: Mailbox, thread: Thread) = MailThreadSummary(
        id = thread.id,
        important = IMPORTANT in thread.labels,
        labelIds = thread.labels.toList(),
        lastMessageAt = thread.last.toString(),
        messageCount = thread.letters.size.toLong(),
        participants = thread.letters.map { it.from }.distinct().map { MailParticipant(it.name ?: it.address, it.address == box.account.email) },
        snippet = thread.letters.last().text.take(SNIPPET),
        starred = STARRED in thread.labels,
        subject = thread.subject,
        unread = UNREAD in thread.labels,
    )

    private fun render(letter: Letter) = MailMessage(
        attachments = letter.files.map { it.info }, cc = letter.cc, from = letter.from, html = letter.html, id = letter.id, labelIds = letter.labels.toList(),
        sentAt = letter.sentAt.toString(), subject = letter.subject, text = letter.text.takeIf { letter.html == null }, to = letter.to, truncated = false,
        unread = UNREAD in letter.labels,
    )

    fun attachment(viewer: Account, accountId: String, messageId: String, fileId: String): Pair<MailAttachment, ByteArray> =
        mine(viewer, accountId).threads.values.flatMap { it.letters }.firstOrNull { it.id == messageId }?.files?.firstOrNull { it.info.id == fileId }
            ?.let { it.info to it.bytes } ?: throw Refusal(404, "mail_attachment_not_found")

    private fun address(raw: String): MailAddress {
        val address = raw.trim().lowercase()
        if (!address.matches(Regex("[^@\\s]+@[^@\\s]+"))) throw Refusal(400, "invalid_email")
        return MailAddress(address, accounts.all.firstOrNull { it.email == address }?.displayName)
    }

    private fun changed(viewer: Account) = realtime.publish(listOf(viewer.id), RealtimeHint(RealtimeHintKind.MailChanged))

    private fun box(account: Account) = boxes.getOrPut(account.id) { Mailbox(account) }

    /** The viewer's own connected mailbox; any other is unknown to them. */
    private fun mine(viewer: Account, accountId: String): Mailbox =
        box(viewer).takeIf { it.id == accountId && it.connected } ?: throw Refusal(404, "mail_account_not_found")

    private fun thread(box: Mailbox, threadId: String) = box.threads[threadId] ?: throw Refusal(404, "mail_thread_not_found")

    private companion object {
        const val PROVIDER = "gmail"
        const val PAGE = 25
        const val SNIPPET = 140
        const val INBOX = "INBOX"
        const val STARRED = "STARRED"
        const val IMPORTANT = "IMPORTANT"
        const val SENT = "SENT"
        const val DRAFT = "DRAFT"
        const val SPAM = "SPAM"
        const val TRASH = "TRASH"
        const val UNREAD = "UNREAD"
        val SYSTEM = listOf(
            INBOX to MailLabelRole.Inbox, STARRED to MailLabelRole.Starred, IMPORTANT to MailLabelRole.Important,
            SENT to MailLabelRole.Sent, DRAFT to MailLabelRole.Drafts, SPAM to MailLabelRole.Spam, TRASH to MailLabelRole.Trash,
        )
    }
}

internal fun StubServer.Call.mailRoutes(mail: Mail): MockResponse? = with(server) {
    when {
        at("GET", "mail") -> json(mail.status(viewer()))
        at("GET", "mail", "unread") -> json(mail.unread(viewer()))
        at("GET", "mail", "accounts", "*", "labels") -> json(mail.labels(viewer(), segments[2]))
        at("GET", "mail", "accounts", "*", "threads") -> json(mail.threads(viewer(), segments[2], query("label"), query("q"), query("cursor")))
        at("GET", "mail", "accounts", "*", "threads", "*") -> json(mail.thread(viewer(), segments[2], segments[4]))
        at("POST", "mail", "accounts", "*", "threads", "*", "read") -> mail.markRead(viewer(), segments[2], segments[4]).let { empty() }
        at("POST", "mail", "accounts", "*", "threads", "*", "labels") ->
            json(mail.relabel(viewer(), segments[2], segments[4], body<ChangeMailLabels>()))
        at("POST", "mail", "accounts", "*", "threads", "*", "trash") ->
            viewer().let { body<MailChangeRequest>(); json(mail.trash(it, segments[2], segments[4], trashed = true)) }
        at("POST", "mail", "accounts", "*", "threads", "*", "untrash") ->
            viewer().let { body<MailChangeRequest>(); json(mail.trash(it, segments[2], segments[4], trashed = false)) }
        at("POST", "mail", "accounts", "*", "drafts", "*", "send") -> json(mail.sendDraft(viewer(), segments[2], segments[4], body<MailChangeRequest>()))
        at("GET", "mail", "accounts", "*", "messages", "*", "attachments", "*") -> mail.attachment(viewer(), segments[2], segments[4], segments[6]).let { (file, bytes) ->
            MockResponse.Builder().code(200).setHeader("Content-Type", file.mimeType).body(okio.Buffer().write(bytes)).build()
        }
        at("POST", "mail", "accounts", "*", "messages") -> json(mail.send(viewer(), segments[2], body<SendMail>()))
        at("GET", "mail", "accounts", "*", "disconnect-consequences") ->
            json(mail.consequences(viewer(), segments[2], query("clientRequestId") ?: throw Refusal(400, "bad_request")))
        at("POST", "mail", "accounts", "*", "disconnect") -> json(mail.disconnect(viewer(), segments[2], body<MailDisconnectRequest>()))
        else -> null
    }
}
