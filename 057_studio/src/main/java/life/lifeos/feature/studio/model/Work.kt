package life.lifeos.feature.studio.model

import java.time.Instant
import java.time.format.DateTimeParseException
import kotlinx.serialization.json.JsonPrimitive
import life.lifeos.core.contracts.MediaJobStatus
import life.lifeos.core.contracts.MediaKind
import life.lifeos.core.contracts.MediaLibraryItem
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.strings.StringKeys

/**
 * One piece of kept media as the screen shows it: the [MediaLibraryItem] with its optional
 * fields read into display state.
 *
 * A Work is READY only when the asset exists and the job has completed.
 */
class Work(
    val item: MediaLibraryItem,
) {
    /** The id's string content, or its JSON text when it is not a primitive. */
    val key: String = (item.id as? JsonPrimitive)?.content ?: item.id.toString()

    val kind: MediaKind = item.kind
    val roomId: String = item.roomId
    val messageId: String? = item.messageId
    /**
     * A blank or whitespace-only prompt becomes null.
     */
    val prompt: String? = item.prompt?.trim()?.takeIf { it.isNotEmpty() }
    val bytes: Long? = item.artifact?.bytes
    val sourceWords: Words? = item.artifact?.source?.words()

    val artifact: RoomArtifact? = item.artifact?.let {
        RoomArtifact(
            bytes = it.bytes,
            id = it.id,
            inlineText = it.inlineText,
            kind = it.kind,
            media = it.media,
            mime = it.mime,
            name = it.name,
            news = it.news,
            presentation = it.presentation,
            preview = it.preview,
            sha256 = it.sha256,
            source = it.source,
        )
    }

    val readiness: Readiness =
        when {
            // Both conditions are needed. A Completed job without an asset is not in IN_PROGRESS,
            // so it falls through to Failed.
            artifact != null && item.status == MediaJobStatus.Completed -> Readiness.Ready
            // Every other status, including Cancelled, Expired, Uncertain and unknown values,
            // counts as Failed.
            item.status in IN_PROGRESS -> Readiness.Pending
            else -> Readiness.Failed
        }

    val kindWords: Words = item.kind.words()
    val reasonWords: Words =
        if (item.status == MediaJobStatus.Completed) {
            // A Completed job is only not Ready when it has no asset, so the reason names the
            // missing preview rather than the status.
            Words(StringKeys.studioWorkPreviewFailed)
        } else {
            item.status.words()
        }

    val createdAt: Instant? =
        try {
            Instant.parse(item.createdAt)
        } catch (_: DateTimeParseException) {
            // An unreadable timestamp leaves the work without a creation time.
            null
        }

    /** The explicit title first, then the first non-empty prompt line, then the asset's name. */
    val title: String?
        get() =
            item.title?.trim()?.takeIf { it.isNotEmpty() }
                ?: item.prompt
                    ?.lineSequence()
                    ?.map { it.trim() }
                    ?.firstOrNull { it.isNotEmpty() }
                ?: item.artifact?.name?.takeIf { it.isNotBlank() }

    enum class Readiness {
        Ready,
        Pending,
        Failed,
    }

    private companion object {
        /**
         * The statuses that make a Work Pending. A status added to MediaJobStatus counts as Failed
         * unless it is listed here.
         */
        val IN_PROGRESS: Set<MediaJobStatus> =
            setOf(
                MediaJobStatus.Queued,
                MediaJobStatus.Dispatching,
                MediaJobStatus.Running,
            )
    }
}
