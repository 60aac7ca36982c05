/*
 * Holds the state of one mail thread screen in a StateFlow and feeds it from the mail API, a saved
 * disk snapshot and a reply draft. start opens the disk opening, attaches a hub watch that reloads
 * on mail sync hints, shows any saved snapshot, then loads from the network; stop flushes the
 * draft and detaches the watch. A generation counter lets only the newest reload write its result,
 * so older responses and failures are dropped. Replies and thread actions go through
 * services.intents with an intent string per scope, which is settled when a failure says a retry
 * can never succeed.
 */
package life.lifeos.feature.mail.thread

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.artifacts.ArtifactStorageError
import life.lifeos.core.contracts.ChangeMailLabels
import life.lifeos.core.contracts.FailureRetry
import life.lifeos.core.contracts.MailAttachment
import life.lifeos.core.contracts.MailMessage
import life.lifeos.core.contracts.SendMail
import life.lifeos.core.featurekit.DraftWriter
import life.lifeos.core.featurekit.message as apiErrorMessage
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.HubWatch
import life.lifeos.core.sync.SnapshotFallout
import life.lifeos.core.sync.SyncTopic
import life.lifeos.core.sync.alerts.isConnectionFailure
import life.lifeos.feature.mail.MailServices

class MailThreadModel(
    private val services: MailServices,
    private val accountId: String,
    private val threadId: String,
) {
    /**
     * The reply starts from the stored draft, or empty when there are no drafts or no text for
     * this thread.
     */
    private val mutableState = MutableStateFlow(ThreadState(reply = services.drafts?.text(draftRoom(accountId), threadId) ?: ""))
    val state: StateFlow<ThreadState> = mutableState.asStateFlow()
    private val watch = HubWatch(services.hints, setOf(SyncTopic.Mail))
    private val shelf = MailThreadShelf(services.disk, accountId, threadId)
    private val opening = services.disk.opening()
    /**
     * Raised by each reload; reload and restore compare a saved ticket against it to tell whether
     * a newer reload has started since.
     */
    private var generation = 0
    /**
     * Draft text is written through services.drafts, and nothing is written when drafts is null.
     */
    private val draft = DraftWriter(services.appScope, { text -> services.drafts?.write(text, draftRoom(accountId), threadId) })

    suspend fun start() {
        opening.open()
        watch.attach("mail-thread", this) { it.reload() }
        restore()
        reload()
    }

    fun flushDraft() = draft.flush()

    fun stop() {
        flushDraft()
        watch.detach()
    }

    suspend fun reload() {
        val ticket = ++generation
        // Read before the request starts and stored with the thread by shelf.keep.
        val disk = opening.since()
        // A Ready phase is kept so shown content stays visible during a refresh; only a screen
        // with no content switches to Loading.
        mutableState.update { if (it.phase is ThreadPhase.Ready) it else it.copy(phase = ThreadPhase.Loading) }
        val thread = try {
            services.api.thread(accountId, threadId)
        } catch (failure: CancellationException) {
            throw failure
        } catch (error: Exception) {
            val failure = services.failed("mail_thread_failed", error)
            // A failure from an older reload is still logged by services.failed but leaves the
            // state alone.
            if (ticket == generation) failed(failure)
            return
        }
        if (ticket != generation) return
        // Clearing savedAt and readFailure marks the content as fresh rather than restored from
        // disk.
        mutableState.update { it.copy(phase = ThreadPhase.Ready(thread), savedAt = null, readFailure = null) }
        shelf.keep(thread, disk)
        // Failures here are only logged, so the thread stays shown as loaded.
        if (thread.messages.any { it.unread }) markRead()
    }

    private suspend fun restore() {
        // Skipped when network content already arrived.
        if (mutableState.value.phase is ThreadPhase.Ready) return
        val ticket = generation
        val snapshot = shelf.restore() ?: return
        // Checked again after the suspending read, because a reload may have started or finished
        // meanwhile; a snapshot must not replace fresher content.
        if (ticket != generation || mutableState.value.phase is ThreadPhase.Ready) return
        val kept = snapshot.value
        mutableState.update {
            it.copy(
                phase = ThreadPhase.Ready(kept.thread, kept.htmlOnline.toSet(), kept.trimmed.toSet()),
                savedAt = snapshot.savedInstant,
            )
        }
    }

    private suspend fun failed(failure: ApiError) {
        // With content on screen and a non-Gone failure, the content stays and only readFailure is
        // set; otherwise, for example on Gone or while Loading, the phase becomes Failed. Gone
        // also deletes the stored snapshot.
        val fallout = SnapshotFallout.of(failure)
        if (fallout == SnapshotFallout.Gone) shelf.drop()
        val shown = mutableState.value.phase is ThreadPhase.Ready && fallout != SnapshotFallout.Gone
        mutableState.update {
            if (shown) it.copy(readFailure = failure) else it.copy(phase = ThreadPhase.Failed(failure), savedAt = null, readFailure = null)
        }
    }

    fun editReply(text: String) {
        // Edits are ignored while sending so the text on screen matches the text being sent.
        if (mutableState.value.replyPhase == ReplyPhase.Sending) return
        // Text is capped at 100,000 characters.
        val reply = text.take(100_000)
        mutableState.update { it.copy(reply = reply, replyPhase = ReplyPhase.Editing) }
        draft.update(reply)
    }

    suspend fun sendReply() {
        val current = mutableState.value
        if (!current.canReply) return
        mutableState.update { it.copy(replyPhase = ReplyPhase.Sending) }
        // The intent string is built from account, thread and reply text, and the same string is
        // used to settle it after a final failure; the key that submit passes in becomes
        // clientRequestId.
        val intent = "$accountId\n$threadId\n${current.reply}"
        try {
            services.intents.submit(SCOPE, intent) { key ->
                services.api.send(
                    accountId,
                    SendMail(clientRequestId = key, replyToThreadId = threadId, subject = "", text = current.reply, to = emptyList()),
                )
            }
            // The reply is cleared in state and the empty draft flushed before reloading, so an
            // old draft is not loaded again and the reload can show the sent message.
            mutableState.update { it.copy(reply = "", replyPhase = ReplyPhase.Sent) }
            draft.update("")
            draft.flush()
            reload()
        } catch (cancellation: CancellationException) {
            // On cancellation the reply text is kept and editing becomes possible again.
            mutableState.update { it.copy(replyPhase = ReplyPhase.Editing) }
            throw cancellation
        } catch (error: Exception) {
            val failure = services.failed("mail_reply_failed", error)
            // A failure that a retry cannot fix closes the pending intent.
            if (failure is ApiError.Failure && failure.failure.retry == FailureRetry.Never) services.intents.settle(SCOPE, intent)
            mutableState.update { it.copy(replyPhase = ReplyPhase.Refused(failure)) }
        }
    }

    suspend fun act(action: ThreadAction): Boolean {
        // Only one action runs at a time; a call while another runs returns false at once.
        if (mutableState.value.acting != null) return false
        mutableState.update { it.copy(acting = action, failure = null, failureOffline = false) }
        // The action's string form keeps the intent apart per action.
        val intent = "$accountId\n$threadId\n$action"
        try {
            services.intents.submit(CHANGE_SCOPE, intent) { key -> change(action, key) }
            mutableState.update { it.copy(acting = null, done = action) }
            return true
        } catch (cancellation: CancellationException) {
            mutableState.update { it.copy(acting = null) }
            throw cancellation
        } catch (error: Exception) {
            val failure = services.failed("mail_change_failed", error, mapOf("action" to action.name))
            // Same rule as replies: a failure whose retry is Never settles the pending intent.
            if (failure is ApiError.Failure && failure.failure.retry == FailureRetry.Never) services.intents.settle(CHANGE_SCOPE, intent)
            mutableState.update { it.copy(acting = null, failure = services.localizer.apiErrorMessage(failure), failureOffline = failure.isConnectionFailure()) }
            return false
        }
    }

    private suspend fun change(action: ThreadAction, key: String) {
        when (action) {
            // Archive removes the INBOX label and MarkUnread adds UNREAD; trash and restore use
            // their own endpoints, each with the intent key.
            ThreadAction.Archive -> services.api.relabel(accountId, threadId, ChangeMailLabels(clientRequestId = key, remove = listOf(INBOX)))
            ThreadAction.MarkUnread -> services.api.relabel(accountId, threadId, ChangeMailLabels(add = listOf(UNREAD), clientRequestId = key))
            ThreadAction.Trash -> services.api.trash(accountId, threadId, key)
            ThreadAction.Restore -> services.api.untrash(accountId, threadId, key)
        }
    }

    suspend fun download(message: MailMessage, file: MailAttachment, save: Boolean = false) {
        // Only one download at a time; further taps are ignored while downloading is set.
        if (mutableState.value.downloading != null) return
        mutableState.update { it.copy(failure = null, failureOffline = false, downloading = file.id) }
        // The attachment's index in the message; when it is not found, indexOfFirst gives -1,
        // which becomes 0.
        val place = message.attachments.indexOfFirst { it.id == file.id }.coerceAtLeast(0)
        try {
            // A kept local copy is used first; without one, no fetch is tried while waiting for
            // network and the offline text is shown instead.
            val local = services.attachments.kept(accountId, message.id, place, file)
                ?: if (services.waitingForNetwork) {
                    mutableState.update {
                        it.copy(failure = services.localizer.text(StringKeys.nativeMailLetterAttachmentOffline), failureOffline = true, downloading = null)
                    }
                    return
                } else {
                    services.attachments.fetch(accountId, message.id, place, file) {
                        services.api.attachment(accountId, message.id, file)
                    }
                }
            mutableState.update { it.copy(downloading = null) }
            if (save) services.attachments.save(local, file) else services.attachments.open(local, file)
        } catch (cancellation: CancellationException) {
            mutableState.update { it.copy(downloading = null) }
            throw cancellation
        } catch (failure: ArtifactStorageError) {
            services.logger.warning("mail_attachment_failed", mapOf("reason" to failure.reason))
            mutableState.update { it.copy(failure = services.localizer.text(StringKeys.nativeArtifactsStorageFailed), failureOffline = false, downloading = null) }
        } catch (error: Exception) {
            val failure = services.failed("mail_attachment_failed", error)
            val offline = failure.isConnectionFailure()
            // Connection failures get the attachment offline text; other errors get the API error
            // message.
            val text = if (offline) services.localizer.text(StringKeys.nativeMailLetterAttachmentOffline) else services.localizer.apiErrorMessage(failure)
            mutableState.update { it.copy(failure = text, failureOffline = offline, downloading = null) }
        }
    }

    private suspend fun markRead() {
        try {
            services.api.markRead(accountId, threadId)
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (error: Exception) {
            services.failed("mail_mark_read_failed", error)
        }
    }

    private companion object {
        /**
         * Drafts are grouped per account and keyed by thread id.
         */
        fun draftRoom(accountId: String) = "mail.$accountId"
        const val SCOPE = "mail-reply"
        const val CHANGE_SCOPE = "mail-change"
        const val INBOX = "INBOX"
        const val UNREAD = "UNREAD"
    }
}
