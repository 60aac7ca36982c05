package life.lifeos.feature.telegramchat.model

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.TelegramAttachmentMode
import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.contracts.TelegramMessage
import life.lifeos.core.contracts.TelegramOutgoing
import life.lifeos.core.featurekit.DraftWriter
import life.lifeos.core.featurekit.share.SharedItems
import life.lifeos.core.featurekit.telegram.offline
import life.lifeos.core.telegram.TelegramRefusal
import life.lifeos.core.telegram.TelegramWrite

/**
 * The draft, replying, editing and sending for one conversation. Opening a
 * reply closes any edit, and a successful send clears text, reply and status
 * together.
 */
internal class ChatComposerModel(
    private val writes: ChatWrites,
    private val sink: OutgoingSink,
    private val describe: (TelegramWrite<*>) -> String,
    private val scope: CoroutineScope,
    val attachments: ChatAttachments,
    private val draft: DraftSlot = DraftSlot.None,
) {
    /**
     * The composer starts from whatever the draft slot holds.
     */
    private val mutableText = MutableStateFlow(draft.read())
    private val draftWriter = DraftWriter(scope, draft.write)
    private val mutableStatus = MutableStateFlow(ComposerStatus())
    val text = mutableText.asStateFlow()
    internal val status = mutableStatus.asStateFlow()

    /**
     * Conflated, so several requests made before the field collects arrive as a single focus
     * request.
     */
    private val fieldFocus = Channel<Unit>(Channel.CONFLATED)

    /** Emits when a reply, edit or shared item has just become the
     *  composer's subject, so the field can take focus. */
    val focusRequests = fieldFocus.receiveAsFlow()

    init {
        // A finished voice recording is sent right away.
        attachments.onVoiceReady = ::send
    }

    val canSend: Boolean get() = ChatComposerModel.canSend(mutableText.value, mutableStatus.value, attachments.drafts.value)

    fun updateText(value: String) {
        setText(value)
        // Only non-blank text reports typing, so clearing the field sends no typing signal.
        if (value.isNotBlank()) scope.launch { writes.typing() }
    }

    /** Shared text joins the draft; shared contents are staged as
     *  attachments. */
    fun receive(shared: SharedItems) {
        shared.text?.trim()?.takeIf(String::isNotEmpty)?.let { incoming ->
            if (mutableStatus.value.editing != null) cancelContext()
            // Blank parts are dropped before joining, e.g. "hi  " and "link" give "hi\nlink",
            // while an empty draft gives just "link".
            setText(listOf(mutableText.value.trimEnd(), incoming).filter(String::isNotEmpty).joinToString("\n"))
        }
        if (shared.contents.isNotEmpty()) attachments.add(shared.contents, TelegramAttachmentMode.Auto)
        fieldFocus.trySend(Unit)
    }

    suspend fun recordingVoice() {
        writes.typingVoice()
    }

    suspend fun recordingStopped() {
        writes.typingStopped()
    }

    /** Shows a refusal decided locally in the same status line as a failed
     *  write. */
    fun refuse(text: String) = mutableStatus.update { it.copy(failure = text) }

    fun reply(message: TelegramMessage) {
        // Edit text was never saved, so leaving an edit for a reply puts the stored draft back.
        if (mutableStatus.value.editing != null) mutableText.value = draft.read()
        mutableStatus.update { it.copy(replyTo = message, editing = null, failure = null) }
        fieldFocus.trySend(Unit)
    }

    fun edit(message: TelegramMessage) {
        // Save the pending draft before the field takes the edited message's
        // text; edit text never goes to draft storage.
        draftWriter.flush()
        mutableStatus.update { it.copy(editing = message, replyTo = null, failure = null) }
        mutableText.value = message.text
        fieldFocus.trySend(Unit)
    }

    fun cancelContext() {
        val wasEditing = mutableStatus.value.editing != null
        mutableStatus.update { it.copy(replyTo = null, editing = null, failure = null) }
        // Edit text was never saved, so cancelling an edit restores the draft from storage rather
        // than leaving the edited message in the field.
        if (wasEditing) mutableText.value = draft.read()
    }

    /** The trimmed body and reply anchor to schedule: null unless the same
     *  text could be sent right now. */
    internal fun reminderDraft(): ReminderDraft? {
        val context = mutableStatus.value
        val body = mutableText.value.trim()
        if (!ChatComposerModel.canRemind(body, context, attachments.drafts.value)) return null
        return ReminderDraft(body, context.replyTo?.id)
    }

    /** The scheduled path uses the same discard as the immediate one. */
    fun reminded() {
        setText("", now = true)
        // editing is left alone because canRemind only allows a reminder when nothing is being
        // edited.
        mutableStatus.update { it.copy(replyTo = null, failure = null) }
    }

    fun send() {
        val context = mutableStatus.value
        val body = mutableText.value.trim()
        if (!ChatComposerModel.canSend(body, context, attachments.drafts.value)) return
        // Setting sending before the launch makes canSend refuse a second tap while the write is
        // in flight, since the status is read synchronously.
        mutableStatus.value = context.copy(sending = true, failure = null)
        scope.launch {
            val edit = context.editing
            if (edit != null) {
                finishEdit(body, writes.edit(edit.id, body) ?: TelegramWrite.Unanswered(null))
            } else {
                finishSend(body, writes.reply(body, context.replyTo, attachments.attachments()) ?: TelegramWrite.Unanswered(null))
            }
        }
    }

    private suspend fun finishSend(body: String, result: TelegramWrite<TelegramOutgoing>) {
        // On failure the text, reply and attachments stay as they were, so the same send can be
        // retried; failed clears sending.
        if (result !is TelegramWrite.Accepted) return failed(result)
        sink.accepted(result.value)
        attachments.clear()
        // What is typed after Send must survive; replace the field only if
        // it still holds exactly what was sent.
        if (mutableText.value.trim() == body) setText("", now = true)
        mutableStatus.value = ComposerStatus()
        // Typing is reported as stopped once the message is accepted, since the field has just
        // been emptied.
        writes.typingStopped()
    }

    private fun finishEdit(body: String, result: TelegramWrite<TelegramCommandStatus>) {
        if (result !is TelegramWrite.Accepted) return failed(result)

        // A write accepted by the transport can still be refused by its
        // command status.
        TelegramRefusal.command(result.value)?.let { return failed(TelegramWrite.Refused(it)) }

        // The field goes back to the stored draft only if it still holds the edited body; anything
        // typed during the request is kept.
        mutableText.update { if (it.trim() == body) draft.read() else it }
        mutableStatus.value = ComposerStatus()
    }

    private fun failed(result: TelegramWrite<*>) = mutableStatus.update {
        it.copy(sending = false, failure = describe(result), failureOffline = result.offline)
    }

    /** Retries an outgoing message that failed earlier. */
    fun resend(outgoing: TelegramOutgoing) {
        scope.launch {
            val result = writes.resend(outgoing) ?: TelegramWrite.Unanswered(null)
            if (result is TelegramWrite.Accepted) {
                sink.accepted(result.value)
                mutableStatus.update { it.copy(failure = null) }
            } else {
                // Sending is not touched here because a resend never sets it.
                mutableStatus.update { it.copy(failureOffline = result.offline, failure = describe(result)) }
            }
        }
    }

    fun flushDraft() = draftWriter.flush()

    private fun setText(value: String, now: Boolean = false) {
        mutableText.value = value
        if (mutableStatus.value.editing != null) return // an edit never saves
        draftWriter.update(value)
        // Clearing after Send is saved at once instead of waiting for the
        // writer's delay.
        if (now) draftWriter.flush()
    }

    /** Telegram bounds 4096 characters, not bytes: count code points. */
    companion object {
        /**
         * An emoji outside the Basic Multilingual Plane is two chars but one code point, so "a😀"
         * counts as 2.
         */
        fun length(text: String): Int = text.codePointCount(0, text.length)
        /**
         * For example, 4100 code points give an excess of 4, and anything up to 4096 gives 0.
         */
        fun excess(text: String): Int = maxOf(0, length(text) - 4096)

        /** An album sends its body as a caption, which is bounded at 1024
         *  characters. */
        fun captionExcess(text: String): Int =
            maxOf(0, length(text) - 1024)

        /** With attachments the text is a caption, nothing may be edited,
         *  and every upload must be ready. */
        internal fun canSend(
            text: String,
            status: ComposerStatus,
            drafts: List<AttachmentDraft>,
        ): Boolean =
            if (drafts.isEmpty()) canSend(text, status)
            else !status.sending && status.editing == null &&
                length(text) <= 1024 &&
                drafts.all { it.state is UploadState.Ready }

        /** Sending a reminder does everything a plain send does except
         *  happen immediately; it must therefore refuse for every reason
         *  the button itself refuses, so nothing can schedule a message
         *  the model would later reject. */
        internal fun canRemind(
            text: String,
            status: ComposerStatus,
            drafts: List<AttachmentDraft>,
        ): Boolean = status.editing == null && drafts.isEmpty() && canSend(text, status)

        fun canSend(text: String, sending: Boolean): Boolean =
            !sending && text.isNotBlank() && length(text) <= 4096

        internal fun canSend(text: String, status: ComposerStatus): Boolean =
            canSend(text, status.sending) &&
                    (status.editing == null || status.editing.text != text.trim())
    }
}
