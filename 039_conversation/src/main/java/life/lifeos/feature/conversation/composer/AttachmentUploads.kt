package life.lifeos.feature.conversation.composer

import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext

import life.lifeos.core.contracts.CreateArtifactFromUpload
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.contracts.UploadSessionRoomTarget
import life.lifeos.core.featurekit.files.PickedFile
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.transfers.LargeUploads
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.MultipartForm
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.SessionJob
import life.lifeos.core.sync.alerts.isConnectionFailure
import life.lifeos.core.sync.artifactFromUpload
import life.lifeos.feature.conversation.logic.AttachmentAdmission
import life.lifeos.feature.conversation.logic.AttachmentPolicy
import life.lifeos.feature.conversation.logic.AttachmentRefusal
import life.lifeos.feature.conversation.model.apiError

/** The draft attachments and their background uploads.
 *
 *  This class admits files against [AttachmentPolicy], tracks upload progress, tells the finished
 *  artifact from the failed one and, through [onChange], reports when the drafts have changed.
 *
 *  Two uploads run at a time. */
internal class AttachmentUploads(
    private val roomId: String,
    context: ComposerContext,
) {
    private val services get() = context.services
    private val scope get() = context.scope
    private val context = context

    private val mutableDrafts = MutableStateFlow<List<AttachmentDraft>>(emptyList())
    val drafts: StateFlow<List<AttachmentDraft>> = mutableDrafts.asStateFlow()
    private val jobs = mutableMapOf<String, Job>()
    private val slots = Semaphore(PARALLEL_UPLOADS)

    /** Called when a draft is added, removed or changes state. */
    var onChange: () -> Unit = {}

    /**
     * Property initializers and this block run in declaration order, so context is already
     * assigned when scope and services are read here.
     */
    init {
        // When the connection recovers, every attachment that failed offline is retried at once.
        scope.launch { services.connectionRecovery.collect { retryOffline() } }
    }

    /** The artifact ids of the drafts that finished uploading, in order. */
    val ids get() = drafts.value.mapNotNull { it.artifactId }

    /** There is at least one draft, and every draft has arrived. */
    val allReady get() = drafts.value.isNotEmpty() && drafts.value.all { it.artifactId != null }

    /** Why [adding] cannot be taken in, judged against everything there already is — uploading and
     *  failed drafts count too. */
    fun refusal(adding: List<PickedFile>, policy: AttachmentPolicy): AttachmentRefusal? =
        policy.refusal(adding.map { it.candidate }, drafts.value.map(AttachmentDraft::candidate))

    /** Like [refusal], but answers with an [AttachmentAdmission]. */
    fun admission(adding: List<PickedFile>, policy: AttachmentPolicy): AttachmentAdmission =
        policy.admission(adding.map { it.candidate }, drafts.value.map(AttachmentDraft::candidate))

    /** Adds the file as a draft at once and uploads it in the background. */
    fun add(file: PickedFile): String {
        val id = UUID.randomUUID().toString().lowercase()
        val draft = AttachmentDraft(
            id = id,
            file = file.file,
            name = file.name,
            mime = file.mime,
            bytes = file.bytes,
            state = AttachmentDraft.State.Uploading(0.0),
        )
        mutableDrafts.update { it + draft }
        start(draft)
        onChange()
        return draft.id
    }

    /** Reuses the artifact a Telegram import already produced, rather than uploading it twice. */
    fun adopt(artifact: RoomArtifact, policy: AttachmentPolicy): AttachmentRefusal? {
        // An artifact that is already attached counts as accepted, not refused, and is not added
        // again.
        if (drafts.value.any { it.artifactId == artifact.id }) return null
        val draft = AttachmentDraft(
            id = artifact.id,
            file = File(REMOTE, artifact.id),
            name = artifact.name,
            mime = artifact.mime,
            bytes = artifact.bytes,
            state = AttachmentDraft.State.Ready(artifact, services.now()),
        )
        // The check runs before the draft joins the list, so the new draft is not counted against
        // itself.
        val refusal = policy.refusal(listOf(draft.candidate), drafts.value.map(AttachmentDraft::candidate))
        if (refusal != null) return refusal
        mutableDrafts.update { it + draft }
        onChange()
        return null
    }

    /** Adds the stored drafts that are not there yet, and resumes those still uploading. */
    fun restore(stored: List<AttachmentDraft>) {
        // Drafts whose ids are already present are skipped. Only those stored as uploading are
        // restarted, and failed ones stay failed until retried.
        val fresh = stored.filter { s -> drafts.value.none { it.id == s.id } }
        mutableDrafts.update { it + fresh }
        fresh.filter(AttachmentDraft::isUploading).forEach(::start)
    }

    fun retryOffline() {
        drafts.value
            .filter { (it.state as? AttachmentDraft.State.Failed)?.offline == true }
            .forEach { retry(it.id) }
    }

    fun draft(id: String) = drafts.value.find { it.id == id }

    fun retry(id: String) {
        val draft = draft(id) ?: return
        // A draft that is still uploading already has a running job, so it is not started twice.
        if (draft.isUploading) return
        change(id, AttachmentDraft.State.Uploading(0.0))
        start(draft)
    }

    fun remove(id: String) {
        // The job and any session upload are cancelled even when the draft is already gone. The
        // file is discarded only when the draft is found.
        jobs.remove(id)?.cancel()
        services.largeUploads?.cancel(id)
        val draft = draft(id) ?: return
        mutableDrafts.update { list -> list.filter { it.id != id } }
        context.intake.discard(draft.file)
        onChange()
    }

    /** Drops the draft and stops its upload, without discarding its file. */
    fun forget(id: String) {
        jobs.remove(id)?.cancel()
        mutableDrafts.update { list -> list.filter { it.id != id } }
        onChange()
    }

    /** Removes the drafts whose artifacts are among [artifactIds]. */
    fun release(artifactIds: List<String>) {
        drafts.value.filter { it.artifactId in artifactIds }.forEach { remove(it.id) }
    }

    /** Stops the in-flight uploads and empties the drafts. */
    fun close() {
        // onChange is not called here and files are not discarded.
        jobs.values.forEach(Job::cancel)
        jobs.clear()
        mutableDrafts.value = emptyList()
    }

    fun clear() = close()

    private fun start(draft: AttachmentDraft) {
        jobs[draft.id] = scope.launch {
            upload(draft)
            // Skipped when the job is cancelled, because remove, forget and close have already
            // dropped the entry.
            jobs.remove(draft.id)
        }
    }

    private suspend fun upload(draft: AttachmentDraft) {
        // The file may no longer be on disk; the draft then fails instead of uploading.
        val present = withContext(context.io) { onDisk(draft) }
        if (!present) {
            fileGone(draft, StringKeys.nativeAttachmentExpired)
            return
        }

        val result = try {
            val large = services.largeUploads
            // The session path needs the large-upload service and a size that
            // AttachmentPolicy.bySession accepts. Everything else goes as one request.
            val artifact = if (large != null && AttachmentPolicy.bySession(draft.bytes)) {
                bySession(large, draft)
            } else {
                single(draft)
            }
            // A poster frame refines the artifact when the service is there and produces one.
            Result.success(services.videoFrames?.poster(roomId, artifact, draft.file) ?: artifact)
        } catch (cancelled: CancellationException) {
            // Rethrown so that a job cancelled by remove, forget or close stops quietly instead of
            // marking its draft as Failed.
            throw cancelled
        } catch (unreadable: UnreadableFile) {
            fileGone(draft, StringKeys.nativeAttachmentUnreadable)
            return
        } catch (e: Exception) {
            Result.failure(ApiError.wrap(e))
        }
        result
            .onSuccess { change(draft.id, AttachmentDraft.State.Ready(it, services.now())) }
            .onFailure { cause ->
                val error = cause.apiError
                // The offline flag is what retryOffline selects on when the connection recovers.
                change(draft.id, AttachmentDraft.State.Failed(services.localizer.message(error), error.isConnectionFailure))
                services.logger.warning("attachment_upload_failed", mapOf("room" to roomId, "reason" to error.logReason))
            }
    }

    /** Whether the draft's file is still there; a present file is kept by the intake. */
    private fun onDisk(draft: AttachmentDraft): Boolean =
        draft.file.isFile.also { present -> if (present) context.intake.keep(draft.file) }

    /** Marks the draft as failed because its file is missing or cannot be read. */
    private fun fileGone(draft: AttachmentDraft, key: StringKey) {
        change(
            draft.id,
            AttachmentDraft.State.Failed(
                services.localizer.text(key, mapOf("name" to draft.name)),
            ),
        )
        // Only the string key is logged, not the file's name.
        services.logger.warning("attachment_file_unavailable", mapOf("room" to roomId, "reason" to key.value))
    }

    /**
     * Keeps a read failure apart from a network failure, so upload() can report it with the file's
     * name instead of an API error.
     */
    private class UnreadableFile(cause: IOException) : RuntimeException(cause)

    /** Reads the whole file and uploads it in one request, holding one of the upload slots. */
    private suspend fun single(draft: AttachmentDraft): RoomArtifact = slots.withPermit {
        val bytes = withContext(context.io) {
            try {
                context.readFile(draft.file)
            } catch (e: IOException) {
                // Thrown through to upload(), which fails the draft with the file's name.
                throw UnreadableFile(e)
            }
        }
        services.messenger.upload(
            roomId, draft.id,
            MultipartForm.FilePart("file", draft.name, draft.mime, bytes),
        ) { fraction -> scope.launch { progress(draft.id, fraction) } }
    }

    private suspend fun bySession(large: LargeUploads, draft: AttachmentDraft): RoomArtifact {
        val session = large.run(
            SessionJob(
                file = draft.file,
                name = draft.name,
                mime = draft.mime,
                target = UploadSessionRoomTarget(roomId = roomId),
                clientRequestId = draft.id,
            ),
        ) { step ->
            scope.launch { progress(draft.id, step.fraction) }
        }
        // The draft id serves as the client request id, which links the session and the artifact
        // created from it to this draft.
        return services.messenger.artifactFromUpload(roomId, CreateArtifactFromUpload(draft.id, session.id))
    }

    private fun progress(id: String, fraction: Double) = mutableDrafts.update { list ->
        list.map {
            // Progress arrives through separately launched coroutines and may land after the draft
            // is Ready or Failed. Only a draft still uploading takes it, so a late fraction never
            // turns a finished draft back into Uploading.
            if (it.id == id && it.isUploading) it.copy(state = AttachmentDraft.State.Uploading(fraction)) else it
        }
    }

    private fun change(id: String, state: AttachmentDraft.State) {
        mutableDrafts.update { list -> list.map { if (it.id == id) it.copy(state = state) else it } }
        onChange()
    }

    private companion object {
        /** How many uploads run at once. */
        private const val PARALLEL_UPLOADS = 2

        /** Stands in for the local directory of an adopted artifact, which has no file here. */
        private const val REMOTE = "telegram-import"
    }
}
