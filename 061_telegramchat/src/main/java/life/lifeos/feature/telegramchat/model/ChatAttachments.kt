package life.lifeos.feature.telegramchat.model

import java.io.File
import java.io.IOException
import java.util.UUID

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import life.lifeos.core.contracts.TelegramAttachment
import life.lifeos.core.contracts.TelegramAttachmentMode
import life.lifeos.core.featurekit.files.AttachmentIntake
import life.lifeos.core.featurekit.files.IncomingContent
import life.lifeos.core.featurekit.files.PickedFile
import life.lifeos.core.featurekit.telegram.offline
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.TelegramUploadFile
import life.lifeos.core.telegram.TelegramWaveform
import life.lifeos.core.telegram.TelegramWrite
import life.lifeos.feature.telegramchat.logic.TelegramUploadLimit
import life.lifeos.feature.telegramchat.media.MediaFormat

/**
 * Owns a message's attachments: the working set the composer shows, their
 * uploads, the limits applied to them, and their delivery flags.
 */
internal class ChatAttachments(
    val intake: AttachmentIntake,
    private val ports: AttachmentPorts,
    val localizer: Localizer,
    val scope: CoroutineScope,
    private val io: CoroutineDispatcher,
) {
    private val mutableDrafts = MutableStateFlow<List<AttachmentDraft>>(emptyList())

    /** The attachments currently being prepared. */
    val drafts: StateFlow<List<AttachmentDraft>> = mutableDrafts.asStateFlow()

    /** Invoked once the armed voice has finished uploading. */
    var onVoiceReady: () -> Unit = {}

    /** The voice clip the next send should carry once its upload settles. */
    private var armedVoice: String? = null

    init {
        // Uploads that failed while offline are retried once the transport recovers.
        scope.launch { ports.recovery.collect { retryOffline() } }
    }

    fun retryOffline() {
        // This filters a snapshot. retry re-checks each draft's state itself.
        mutableDrafts.value
            .filter { (it.state as? UploadState.Failed)?.offline == true }
            .forEach { retry(it.id) }
    }

    /** Nothing to compose yet. */
    val isEmpty: Boolean get() = mutableDrafts.value.isEmpty()

    /** Every attachment has uploaded, so the group can be committed. */
    val isReady: Boolean get() = mutableDrafts.value.all { it.state is UploadState.Ready }

    fun refuse(text: String) = ports.refuse(text)

    /**
     * The attachment list a commit carries, in draft order.
     * Null when any attached upload did not settle.
     */
    fun attachments(): List<TelegramAttachment>? {
        // Whether videos are served is read once per call and applied to every draft.
        val videos = ports.thumbs?.served?.invoke() == true
        return mutableDrafts.value
            .map { it.toAttachment(videos) ?: return null }
    }

    /**
     * Queue [contents] as attachments in [mode]. Past the limit the user is
     * told so; the ones that fit are read and uploaded in parallel.
     */
    fun add(contents: List<IncomingContent>, mode: TelegramAttachmentMode) {
        val room = 10 - mutableDrafts.value.size
        if (contents.size > room) {
            ports.refuse(
                localizer.text(
                    StringKeys.telegramComposeTooMany,
                    mapOf("limit" to 10),
                ),
            )
        }
        // take() throws on a negative count. room goes negative when voice or captured drafts,
        // which skip this cap, have pushed the set past 10. Example: 8 drafts and 5 contents give
        // room 2, so the user is refused and the first 2 are accepted.
        contents.take(room.coerceAtLeast(0)).forEach { content ->
            scope.launch { accept(content, mode) }
        }
    }

    /**
     * A photo just taken in-app enters the composer like a picked one, always
     * in [TelegramAttachmentMode.Auto].
     */
    suspend fun addCaptured(file: File) {
        // With no fallback name, a read failure reports the generic unknown error.
        accept({ intake.captured(file) }, TelegramAttachmentMode.Auto)
    }

    private suspend fun accept(content: IncomingContent, mode: TelegramAttachmentMode) {
        // The content's display name lets the unreadable message name the file.
        accept({ intake.accept(content) }, mode, fallbackName = content.displayName)
    }

    /** Stage one read result: enforce the limits, then join the working set. */
    private suspend fun accept(
        read: () -> PickedFile,
        mode: TelegramAttachmentMode,
        fallbackName: String? = null,
    ) {
        // Both read failures are refused and leave the working set unchanged.
        val picked = try {
            withContext(io) { read() }
        } catch (exc: IOException) {
            ports.refuse(unreadable(fallbackName))
            return
        } catch (exc: SecurityException) {
            ports.refuse(unreadable(fallbackName))
            return
        }
        // A large-file transport sets its own limit; otherwise the ordinary one applies.
        val limit = ports.large?.limit?.invoke()?.toLong() ?: (16L * MEGABYTE)
        if (picked.bytes > limit) {
            // The read copy never joins the working set, so it is discarded here or nothing would
            // remove it.
            intake.discard(picked.file)
            ports.refuse(overLimit(picked.name, limit))
            return
        }
        val draft = AttachmentDraft(
            id = UUID.randomUUID().toString(),
            file = picked.file,
            name = picked.name,
            mime = picked.mime,
            bytes = picked.bytes,
            mode = mode,
        )
        enqueue(draft)
    }

    /** Stage a recorded voice clip and start uploading it. */
    fun addVoice(file: File, seconds: Double, waveform: TelegramWaveform?, send: Boolean) {
        val draft = AttachmentDraft(
            id = UUID.randomUUID().toString(),
            file = file,
            name = file.name,
            mime = VOICE_MIME,
            bytes = file.length(),
            mode = TelegramAttachmentMode.Voice,
            seconds = seconds,
            waveform = waveform,
        )
        // A voice clip is held to the ordinary 16 MB limit even when a large-file transport is
        // present.
        if (draft.bytes > 16L * MEGABYTE) {
            intake.discard(file)
            ports.refuse(
                localizer.text(
                    StringKeys.telegramComposeTooLarge,
                    mapOf("name" to file.name, "limit" to 16),
                ),
            )
            return
        }
        // The clip is armed only when the recording asked to be sent, so onVoiceReady fires just
        // for that draft.
        if (send) armedVoice = draft.id
        enqueue(draft)
    }

    /** Drop an attachment, cancelling its large upload if one is running. */
    fun remove(id: String) {
        val draft = mutableDrafts.value.find { it.id == id } ?: return
        // The cancel runs before the draft leaves the list, and it runs even when no session
        // exists for this id.
        ports.large?.cancel?.invoke(id)
        mutableDrafts.update { drafts -> drafts.filterNot { it.id == id } }
        // Disarming here keeps a late-finishing upload of a removed clip from firing onVoiceReady.
        if (armedVoice == id) armedVoice = null
        intake.discard(draft.file)
    }

    /** Re-read and re-upload a failed attachment without re-picking it. */
    fun retry(id: String) {
        // Only Failed drafts retry. The upload works from this snapshot's file, name and bytes.
        val draft = mutableDrafts.value.find { it.id == id && it.state is UploadState.Failed } ?: return
        // Marking it Uploading first means a second retry, or a retryOffline pass, finds it no
        // longer Failed and does nothing.
        change(id) { it.copy(state = UploadState.Uploading) }
        startUpload(draft)
    }

    /** Flip one attachment between inline and file. */
    fun toggleAsFile(id: String) = change(id) { draft ->
        when {
            // A recorded voice never sends as a file.
            draft.isVoice -> draft
            draft.mode == TelegramAttachmentMode.File -> draft.copy(mode = TelegramAttachmentMode.Auto)
            else -> draft.copy(mode = TelegramAttachmentMode.File)
        }
    }

    /** The bulk prefer-as-file switch: applies to every image. */
    fun sendAsFiles(asFile: Boolean) = mutableDrafts.update { drafts ->
        drafts.map { draft ->
            when {
                // Voice drafts keep Voice mode, and non-images keep their mode.
                !draft.isImage || draft.isVoice -> draft
                else -> draft.copy(
                    mode = if (asFile) TelegramAttachmentMode.File else TelegramAttachmentMode.Auto,
                )
            }
        }
    }

    /** Drop everything. */
    fun clear() {
        // Files are discarded from the current list before it is replaced.
        mutableDrafts.value.forEach { intake.discard(it.file) }
        mutableDrafts.value = emptyList()
        armedVoice = null
    }

    /**
     * An id no longer present is a no-op, so an upload that settles after remove or clear changes
     * nothing.
     */
    private fun change(id: String, transform: (AttachmentDraft) -> AttachmentDraft) = mutableDrafts.update { drafts ->
        drafts.map { if (it.id == id) transform(it) else it }
    }

    private fun enqueue(draft: AttachmentDraft) {
        // The draft joins the list before its upload starts, so change() from the upload always
        // finds it.
        mutableDrafts.update { it + draft }
        startUpload(draft)
    }

    private fun unreadable(name: String?): String =
        name?.let { localizer.text(StringKeys.nativeAttachmentUnreadable, mapOf("name" to it)) }
            ?: localizer.text(StringKeys.errorUnknown)

    /**
     * The rejection for a file past the limit that applied to it: a raised
     * limit is named by its size, the ordinary one by the file's name.
     */
    private fun overLimit(name: String, limit: Long): String = if (limit > 16L * MEGABYTE) {
        // Example: a 50 MB raised limit is shown by size, formatted by MediaFormat.
        localizer.text(
            StringKeys.telegramTransferOverLimit,
            mapOf("limit" to MediaFormat.fileSize(limit, localizer).orEmpty()),
        )
    } else {
        localizer.text(
            StringKeys.telegramComposeTooLarge,
            mapOf("name" to name, "limit" to 16),
        )
    }

    /**
     * Launch an attachment's upload and settle it into Ready or Failed. Files
     * that qualify for a large-file session take that path instead.
     */
    private fun startUpload(draft: AttachmentDraft) {
        val large = ports.large
        if (large != null && TelegramUploadLimit.bySession(draft.bytes)) {
            startSession(large, draft)
            return
        }
        scope.launch {
            // Read off the main thread.
            val bytes = try {
                withContext(io) { draft.file.readBytes() }
            } catch (exc: IOException) {
                change(draft.id) { current ->
                    current.copy(state = UploadState.Failed(localizer.text(StringKeys.errorUnknown)))
                }
                return@launch
            }
            val file = TelegramUploadFile(draft.name, draft.mime, bytes, draft.waveform)
            val write = ports.upload(file)
            val state: UploadState = if (write is TelegramWrite.Accepted) {
                UploadState.Ready(write.value.id)
            } else {
                UploadState.Failed(ports.describe(write), write.offline)
            }
            // The thumbnail is fetched as part of preparation, before sending.
            val thumb = thumbOf(draft, state)
            change(draft.id) { it.copy(state = state, thumbUploadId = thumb) }
            // The armed id is re-checked after the upload, since remove or clear may have disarmed
            // it meanwhile.
            if (state is UploadState.Ready && armedVoice == draft.id) {
                armedVoice = null
                onVoiceReady()
            }
        }
    }

    /**
     * Upload one large file on a [LargeAttachments] session, posting its
     * progress onto the draft as it goes.
     */
    private fun startSession(large: LargeAttachments, draft: AttachmentDraft) {
        scope.launch {
            val state = large.session.upload(draft) { progress ->
                change(draft.id) { it.copy(progress = progress) }
            }
            val thumb = thumbOf(draft, state)
            // Progress is cleared once the session settles, so a Ready or Failed draft shows no
            // progress.
            change(draft.id) { it.copy(state = state, progress = null, thumbUploadId = thumb) }
            if (state is UploadState.Ready && armedVoice == draft.id) {
                armedVoice = null
                onVoiceReady()
            }
        }
    }

    /** Fetch the preview for an uploaded draft, if thumbnails are available. */
    private suspend fun thumbOf(draft: AttachmentDraft, state: UploadState): String? = when {
        // Failed uploads get no thumbnail fetch.
        state !is UploadState.Ready -> null
        else -> ports.thumbs?.thumb(draft, ports.upload)
    }

    private companion object {
        /** A voice note's container and codec. */
        const val VOICE_MIME = "audio/ogg"
        /**
         * This is an Int (1048576). Each limit multiplies it by 16L, so the product is a Long.
         */
        const val MEGABYTE = 1024 * 1024
    }
}
