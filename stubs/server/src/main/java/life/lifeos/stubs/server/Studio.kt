// Local stand-in for the program's media generation (it runs on the program's server and can't be had
// here). No generator model: a job makes a plain picture from its prompt, one solid colour taken from
// the prompt with the prompt's words on it, as a PNG. Only images are offered. A job goes queued →
// running → completed on a timer and can be cancelled until then; the picture is posted to the job's
// room as an assistant message carrying it, and the library lists the account's jobs, newest first.
// Every step tells the owner's open clients through the realtime channel.
package life.lifeos.stubs.server

import java.awt.Color
import java.awt.Font
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import kotlinx.serialization.json.JsonPrimitive
import life.lifeos.core.contracts.AcceptedMediaJob
import life.lifeos.core.contracts.ArtifactPreviewImage
import life.lifeos.core.contracts.CreateMediaJob
import life.lifeos.core.contracts.MediaCapability
import life.lifeos.core.contracts.MediaJob
import life.lifeos.core.contracts.MediaJobActivity
import life.lifeos.core.contracts.MediaJobProgress
import life.lifeos.core.contracts.MediaJobStatus
import life.lifeos.core.contracts.MediaKind
import life.lifeos.core.contracts.MediaLibraryArtifact
import life.lifeos.core.contracts.MediaLibraryItem
import life.lifeos.core.contracts.MediaLibraryPage
import life.lifeos.core.contracts.MediaModelOption
import life.lifeos.core.contracts.RealtimeHint
import life.lifeos.core.contracts.RealtimeHintKind
import life.lifeos.core.contracts.RealtimeHintReason
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.contracts.RoomArtifactKind
import life.lifeos.core.contracts.RoomArtifactPresentation
import life.lifeos.core.contracts.RoomArtifactSource
import mockwebserver3.MockResponse
import okio.Buffer

/** The accounts' media jobs and the pictures they made. */
class Studio(private val messenger: Messenger, private val realtime: Realtime, private val lock: Any) {
    private class Job(val owner: Account, val id: String, val request: CreateMediaJob) {
        val createdAt: Instant = Instant.now()
        var status: MediaJobStatus = MediaJobStatus.Queued
        var revision = 0L
        var settledAt: Instant? = null
        var artifact: RoomArtifact? = null
        var messageId: String? = null
        var next: ScheduledFuture<*>? = null
        val active: Boolean get() = status == MediaJobStatus.Queued || status == MediaJobStatus.Running
    }

    private val jobs = LinkedHashMap<String, Job>()

    /** The pictures by artifact id. */
    private val pictures = HashMap<String, ByteArray>()
    private val timer = Executors.newSingleThreadScheduledExecutor { Thread(it, "stand-in-studio").apply { isDaemon = true } }

    fun capability(): MediaCapability = MediaCapability(
        aspectRatios = SIZES.keys.toList(), concurrentJobs = CONCURRENT.toDouble(), kinds = listOf(MediaKind.Image),
        maxArtifactBytes = MAX_BYTES.toDouble(), maxDurationSeconds = 0.0,
        models = listOf(MediaModelOption(available = true, id = MODEL, kind = MediaKind.Image, title = "Plain picture")),
        operations = emptyList(),
    )

    fun create(viewer: Account, input: CreateMediaJob): AcceptedMediaJob {
        // A repeated request (the client retrying a launch) gets the job it already made.
        jobs.values.firstOrNull { it.owner.id == viewer.id && it.request.clientRequestId == input.clientRequestId }
            ?.let { return AcceptedMediaJob(job = render(it)) }
        messenger.joined(viewer, input.roomId)
        if (input.kind != MediaKind.Image || (input.model != null && input.model != MODEL)) throw Refusal(422, "capability_unavailable")
        if (input.prompt.isNullOrBlank()) throw Refusal(400, "prompt_required")
        if (input.aspectRatio != null && input.aspectRatio !in SIZES) throw Refusal(400, "aspect_ratio_unsupported")
        if (jobs.values.count { it.owner.id == viewer.id && it.active } >= CONCURRENT) throw Refusal(429, "media_jobs_busy")
        val job = Job(viewer, UUID.randomUUID().toString(), input)
        jobs[job.id] = job
        job.next = timer.schedule({ synchronized(lock) { run(job) } }, STEP_MILLIS, TimeUnit.MILLISECONDS)
        return AcceptedMediaJob(job = render(job))
    }

    fun job(viewer: Account, id: String): MediaJob = render(own(viewer, id))

    /** Stops a job that has not finished; a finished one is answered as it is. */
    fun cancel(viewer: Account, id: String): MediaJob {
        val job = own(viewer, id)
        if (job.active) {
            job.next?.cancel(false)
            settle(job, MediaJobStatus.Cancelled)
        }
        return render(job)
    }

    /** The viewer's jobs of [kind] (all kinds when null), newest first, [limit] a page from the offset [cursor]. */
    fun library(viewer: Account, kind: MediaKind?, cursor: String?, limit: Int): MediaLibraryPage {
        val mine = jobs.values.filter { it.owner.id == viewer.id && (kind == null || it.request.kind == kind) }.reversed()
        val from = cursor?.toIntOrNull() ?: 0
        val page = mine.drop(from).take(limit.coerceIn(1, PAGE))
        val next = from + page.size
        return MediaLibraryPage(items = page.map(::item), nextCursor = next.takeIf { it < mine.size }?.toString())
    }

    /** The picture with the given artifact id, or null when it is not one of this stand-in's. */
    fun picture(viewer: Account, roomId: String, artifactId: String): Pair<RoomArtifact, ByteArray>? {
        val bytes = pictures[artifactId] ?: return null
        return messenger.artifact(viewer, roomId, artifactId) to bytes
    }

    fun close() {
        timer.shutdownNow()
    }

    /** One step of the timer: a queued job starts rendering, a running one is done. */
    private fun run(job: Job) {
        when (job.status) {
            MediaJobStatus.Queued -> {
                job.status = MediaJobStatus.Running
                job.revision += 1
                job.next = timer.schedule({ synchronized(lock) { run(job) } }, STEP_MILLIS * 2, TimeUnit.MILLISECONDS)
                changed(job)
            }
            MediaJobStatus.Running -> finish(job)
            else -> Unit
        }
    }

    /** Draws the picture and posts it to the job's room, from the room's agent. */
    private fun finish(job: Job) {
        val prompt = job.request.prompt.orEmpty()
        val png = draw(prompt, job.request.aspectRatio ?: "1:1")
        val (width, height) = SIZES.getValue(job.request.aspectRatio ?: "1:1")
        val artifact = RoomArtifact(
            bytes = png.size.toLong(), id = UUID.randomUUID().toString(), kind = RoomArtifactKind.File, mime = "image/png",
            name = "${prompt.take(40).replace(Regex("[^\\p{L}\\p{N}]+"), "-").trim('-').ifEmpty { "picture" }}.png",
            presentation = RoomArtifactPresentation.Requested, preview = ArtifactPreviewImage(height = height.toLong(), width = width.toLong()),
            sha256 = MessageDigest.getInstance("SHA-256").digest(png).joinToString("") { "%02x".format(it) },
            source = RoomArtifactSource.Generation,
        )
        val room = messenger.rooms[job.request.roomId]
        if (room != null) {
            val author = room.agentMember ?: room.members.getValue(job.owner.id)
            val message = Messenger.Message(
                UUID.randomUUID().toString(), room.nextSequence, author, prompt, job.id, null, Instant.now(), artifacts = listOf(artifact),
            )
            room.artifacts[artifact.id] = artifact
            room.messages += message
            job.messageId = message.id
            messenger.changed(room, RealtimeHintReason.Message)
        }
        pictures[artifact.id] = png
        job.artifact = artifact
        settle(job, MediaJobStatus.Completed)
    }

    private fun settle(job: Job, status: MediaJobStatus) {
        job.status = status
        job.settledAt = Instant.now()
        job.revision += 1
        changed(job)
    }

    private fun changed(job: Job) {
        realtime.publish(listOf(job.owner.id), RealtimeHint(kind = RealtimeHintKind.MediaChanged, roomId = job.request.roomId))
    }

    private fun own(viewer: Account, id: String): Job =
        jobs[id]?.takeIf { it.owner.id == viewer.id } ?: throw Refusal(404, "media_job_not_found")

    private fun render(job: Job) = MediaJob(
        artifacts = listOfNotNull(job.artifact), canCancel = job.active, createdAt = stamp(job.createdAt),
        expectedBy = stamp(job.createdAt.plusMillis(STEP_MILLIS * 4)).takeIf { job.active }, id = job.id, kind = job.request.kind,
        progress = MediaJobProgress(
            activity = if (job.status == MediaJobStatus.Queued) MediaJobActivity.Waiting else MediaJobActivity.Rendering, revision = job.revision,
        ).takeIf { job.active },
        roomId = job.request.roomId, settledAt = job.settledAt?.let(::stamp), status = job.status, title = job.request.title,
    )

    private fun item(job: Job) = MediaLibraryItem(
        artifact = job.artifact?.let {
            MediaLibraryArtifact(
                bytes = it.bytes, contentUrl = "/rooms/${job.request.roomId}/artifacts/${it.id}/content", id = it.id, kind = it.kind,
                mime = it.mime, name = it.name, presentation = it.presentation, preview = it.preview,
                previewUrl = "/rooms/${job.request.roomId}/artifacts/${it.id}/preview", sha256 = it.sha256, source = it.source,
            )
        },
        createdAt = stamp(job.createdAt), id = JsonPrimitive(job.id), jobId = job.id, kind = job.request.kind, messageId = job.messageId,
        prompt = job.request.prompt, roomId = job.request.roomId, settledAt = job.settledAt?.let(::stamp), status = job.status,
        title = job.request.title,
    )

    private companion object {
        /** The offered aspect ratios and the picture size of each. */
        val SIZES = linkedMapOf("1:1" to (768 to 768), "16:9" to (1024 to 576), "9:16" to (576 to 1024))
        const val MODEL = "plain"
        const val CONCURRENT = 3
        const val MAX_BYTES = 10L * 1024 * 1024
        const val PAGE = 100
        const val STEP_MILLIS = 1500L

        /** Times with a fixed number of digits, so that they sort as text. */
        private val STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)

        fun stamp(at: Instant): String = STAMP.format(at)

        /** A solid colour taken from the prompt, with the prompt's words wrapped on it in a colour that reads. */
        fun draw(prompt: String, aspect: String): ByteArray {
            val (width, height) = SIZES.getValue(aspect)
            val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
            val hue = (prompt.hashCode() and 0xffff) / 65535f
            val graphics = image.createGraphics()
            graphics.color = Color.getHSBColor(hue, 0.55f, 0.75f)
            graphics.fillRect(0, 0, width, height)
            graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON)
            graphics.color = Color.WHITE
            graphics.font = Font(Font.SANS_SERIF, Font.BOLD, width / 16)
            val metrics = graphics.fontMetrics
            val lines = mutableListOf<String>()
            prompt.split(Regex("\\s+")).filter { it.isNotEmpty() }.forEach { word ->
                val last = lines.lastOrNull()
                if (last != null && metrics.stringWidth("$last $word") <= width * 0.85) lines[lines.size - 1] = "$last $word" else lines += word
            }
            var y = (height - lines.size * metrics.height) / 2 + metrics.ascent
            lines.forEach {
                graphics.drawString(it, (width - metrics.stringWidth(it)) / 2, y)
                y += metrics.height
            }
            graphics.dispose()
            return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        }
    }
}

internal fun StubServer.Call.studioRoutes(studio: Studio): MockResponse? = with(server) {
    when {
        at("GET", "media", "capability") -> viewer().let { json(studio.capability()) }
        at("POST", "media", "jobs") -> json(studio.create(viewer(), body<CreateMediaJob>()))
        at("GET", "media", "jobs", "*") -> json(studio.job(viewer(), segments[2]))
        at("POST", "media", "jobs", "*", "cancel") -> json(studio.cancel(viewer(), segments[2]))
        at("GET", "media", "library") -> json(
            studio.library(viewer(), query("kind")?.let(MediaKind::of), query("cursor"), query("limit")?.toIntOrNull() ?: 24),
        )
        // The pictures' bytes; other files of the room are served by the conversation's routes.
        at("GET", "rooms", "*", "artifacts", "*", "content") || at("GET", "rooms", "*", "artifacts", "*", "preview") ->
            studio.picture(viewer(), segments[1], segments[3])?.let { (artifact, bytes) ->
                MockResponse.Builder().code(200).setHeader("Content-Type", artifact.mime)
                    .setHeader("Content-Disposition", "inline; filename=\"${artifact.name}\"").body(Buffer().write(bytes)).build()
            }
        else -> null
    }
}
