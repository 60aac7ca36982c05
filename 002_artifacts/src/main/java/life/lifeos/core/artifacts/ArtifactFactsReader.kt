package life.lifeos.core.artifacts

import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.roundToLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger

/**
 * Reads an open [RoomArtifact]'s facts - page, row, column, line and slide counts, and
 * durations - and keeps them per artifact once measured.
 */
class ArtifactFactsReader(
    private val downloads: ArtifactDownloads,
    private val media: MediaDurations,
    private val logger: Logger,
) {
    private val known = ConcurrentHashMap<String, ArtifactFacts>()
    /**
     * Each run lives in its own supervised scope, so one failing run does not cancel the others.
     */
    private val runs = SharedRuns<ArtifactFacts?>(CoroutineScope(SupervisorJob() + Dispatchers.IO))
    private val stored = StoredImages(downloads, logger)

    /**
     * The facts already available without measuring: whatever a prior read recorded,
     * else a media duration the artifact declares.
     */
    fun cached(artifact: RoomArtifact): ArtifactFacts? =
        known[key(artifact)] ?: declared(artifact)

    /**
     * The facts a reader renders above the document - cached from an earlier read when
     * any, else stored or measured now. None when nothing could be read.
     */
    suspend fun read(artifact: RoomArtifact, roomId: String): ArtifactFacts {
        // A video that declares its duration is never downloaded or measured.
        cached(artifact)?.let { return it }
        val source = ArtifactFactSource.of(artifact)
        if (source == ArtifactFactSource.None) return ArtifactFacts.NONE
        // A code artifact whose line count ArtifactCode already gives is never measured here, and
        // gets no facts.
        if (source == ArtifactFactSource.Code && ArtifactCode.lines(artifact) != null) {
            return ArtifactFacts.NONE
        }
        // Concurrent reads of the same artifact share one run.
        return try {
            val facts = runs.value(key(artifact)) {
                storedFacts(artifact, source) ?: measure(artifact, roomId, source)
            }
                ?: return ArtifactFacts.NONE
            // Facts that are empty but not null, such as for an out-of-range size, are kept and
            // are not measured again until forget.
            known[key(artifact)] = facts
            facts
        } catch (e: CancellationException) {
            throw e
        } catch (e: IOException) {
            unread(artifact, e.message ?: e.javaClass.simpleName)
        } catch (e: ApiError) {
            unread(artifact, e.logReason)
        }
    }

    /** Clears every fact read so far. */
    fun forget() {
        // Only the in-memory facts are cleared. Stored measurements stay, so the next read finds
        // them without parsing.
        known.clear()
    }

    // The declared duration, available before any bytes; only a video uses it.
    private fun declared(artifact: RoomArtifact): ArtifactFacts? {
        val durationMs = artifact.media?.durationMs ?: return null
        if (ArtifactFactSource.of(artifact) != ArtifactFactSource.Video) return null
        // A declared duration of 1234.6 ms becomes 1235.
        return ArtifactFacts(durationMs = durationMs.roundToLong())
    }

    // Measures the artifact's facts, bounded by its declared size.
    private suspend fun measure(
        artifact: RoomArtifact,
        roomId: String,
        source: ArtifactFactSource,
    ): ArtifactFacts? {
        // Time comes from the media durations, not the bytes; a missing measurement
        // leaves the duration empty.
        if (source == ArtifactFactSource.Video || source == ArtifactFactSource.Audio) {
            val seconds = media.seconds(artifact, roomId, source)
            // A measured 2.4996 s becomes 2499.6 ms, which rounds to 2500.
            return ArtifactFacts(durationMs = seconds?.let { (it * MILLIS).roundToLong() })
        }
        // PDFs and pptx decks get the larger ceiling; everything else the text one.
        val limit = if (source == ArtifactFactSource.Pdf ||
            source == ArtifactFactSource.Slides(deck = false)
        ) {
            PDF_LIMIT_BYTES
        } else {
            TEXT_LIMIT_BYTES
        }
        // A size of zero or less is skipped too. The ceilings are 2,097,152 bytes for text and
        // 33,554,432 bytes for PDFs and pptx decks.
        if (artifact.bytes !in 1..limit) {
            return skipped(artifact, "size_out_of_range", ArtifactFacts.NONE)
        }
        // A PDF whose cover is not drawn on the device is only read from an already
        // cached copy; everything else is downloaded when needed.
        val downloaded = if (downloadsForCaption(artifact, source)) {
            downloads.file(roomId, artifact)
        } else {
            downloads.cachedFile(artifact)
        }
        val file = downloaded ?: return skipped(artifact, "not_downloaded", null)
        // The parse runs off the caller thread.
        val facts = withContext(Dispatchers.IO) {
            when (source) {
                ArtifactFactSource.Pdf -> PdfPages.open(file).use { doc ->
                    ArtifactFacts(pages = doc.count)
                }
                is ArtifactFactSource.Table -> file.bufferedReader().use { reader ->
                    val shape = TextFacts.table(reader, source.delimiter)
                    ArtifactFacts(rows = shape.rows, columns = shape.columns)
                }
                ArtifactFactSource.Code -> file.bufferedReader()
                    .use { reader -> ArtifactFacts(lines = TextFacts.lines(reader)) }
                // A deck is counted from its text, a pptx from the file itself.
                is ArtifactFactSource.Slides -> {
                    ArtifactFacts(slides = if (source.deck) SlideCounts.deck(file.readText()) else SlideCounts.pptx(file))
                }
                else -> ArtifactFacts.NONE
            }
        }
        // Stores the measurement so a later read finds it without parsing again.
        stored.storeFacts(facts, ArtifactCacheKey.of(artifact.sha256, ArtifactCacheKey.Variant.Facts), ArtifactFacts.serializer())
        return facts
    }

    // Only a PDF whose cover is drawn on the device may be downloaded for its facts.
    private fun downloadsForCaption(artifact: RoomArtifact, source: ArtifactFactSource): Boolean =
        source != ArtifactFactSource.Pdf || DocumentCovers.drawnOnDevice(artifact)

    // Every skipped read logs why, under one key the log can be filtered on.
    private fun skipped(
        artifact: RoomArtifact,
        reason: String,
        facts: ArtifactFacts?,
    ): ArtifactFacts? {
        logger.info("artifact_facts_skipped", mapOf("artifact" to artifact.id, "reason" to reason))
        return facts
    }

    // The stored measurement first; durations are never stored.
    private fun storedFacts(artifact: RoomArtifact, source: ArtifactFactSource): ArtifactFacts? {
        if (source == ArtifactFactSource.Video || source == ArtifactFactSource.Audio) return null
        return stored.facts(
            ArtifactCacheKey.of(artifact.sha256, ArtifactCacheKey.Variant.Facts),
            ArtifactFacts.serializer(),
        )
    }

    // Never cached, so a later read tries again.
    private fun unread(artifact: RoomArtifact, reason: String): ArtifactFacts {
        logger.warning(
            "artifact_facts_unread",
            mapOf("artifact" to artifact.id, "reason" to reason),
        )
        return ArtifactFacts.NONE
    }

    // The bytes' key, else one built from the artifact's id.
    private fun key(artifact: RoomArtifact): String = ArtifactCacheKey.digest(artifact.sha256) ?: "artifact:${artifact.id}"

    companion object {
        /** Size ceiling for text, table, code and deck files. */
        const val TEXT_LIMIT_BYTES = 2L * 1024 * 1024

        /** Size ceiling for PDFs and pptx decks. */
        const val PDF_LIMIT_BYTES = 32L * 1024 * 1024

        private const val MILLIS = 1_000
    }
}
