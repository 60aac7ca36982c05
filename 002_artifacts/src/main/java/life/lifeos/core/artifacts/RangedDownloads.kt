package life.lifeos.core.artifacts

import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.MessengerApi

/**
 * Streamed artifact downloads: bytes move one bounded `Range` slice at a time
 * and append to a side-car partial file that is renamed to the target only
 * once the full byte count is on disk. An interrupted download resumes from
 * the side-car's current size.
 *
 * Range mismatches surface with their own reason; other I/O failures become
 * [ArtifactStorageError]. Cancellation is rethrown without logging. Downloads
 * for one target path share a single run ([SharedRuns]) on an IO scope.
 */
class RangedDownloads(
    private val api: MessengerApi,
    private val downloads: ArtifactDownloads,
    private val chunkBytes: Long = CHUNK_BYTES,
) {

    /**
     * SupervisorJob keeps one failed download from cancelling the others on this scope.
     */
    private val runs = SharedRuns<File>(CoroutineScope(SupervisorJob() + Dispatchers.IO))

    private val logger: Logger get() = downloads.logger

    private val mutableProgress = MutableStateFlow<Map<String, Double>>(emptyMap())

    /** Downloaded fraction per artifact id, for downloads in progress. */
    val progress: StateFlow<Map<String, Double>> = mutableProgress.asStateFlow()

    /** Side-car cache file for [stream], downloaded when missing or incomplete. */
    suspend fun file(stream: PathStream, name: String): File {
        val target = downloads.streamed(stream.id, name)
        // Only an exact length match counts as complete; a shorter or longer file is downloaded
        // again.
        if (target.isFile && target.length() == stream.bytes) {
            downloads.markRead(target)
            return target
        }
        // Concurrent requests for the same target share one run; the result
        // is re-checked below before it is handed out.
        val result = runs.value(target.path) {
            downloads.holding(target.parentFile) {
                guarded(stream) {
                    fill(stream, target).also { downloads.noteWritten(stream.bytes) }
                }
            }
        }
        // The shared run may have returned a file that is gone by now, so this caller fails rather
        // than returning a missing path.
        if (!withContext(Dispatchers.IO) { result.isFile }) {
            throw ArtifactStorageError("cache_cleared")
        }
        downloads.markRead(result)
        return result
    }

    /** Cached copy of an artifact, with the same coalescing as [file]. */
    suspend fun saved(stream: ArtifactStream): File {
        downloads.cachedFile(stream.artifact)?.let { return it }
        // A zero or negative byte count cannot be split into ranges, so the whole-file download is
        // used instead.
        if (stream.bytes <= 0) {
            return downloads.file(stream.roomId, stream.artifact)
        }
        val target = downloads.location(stream.artifact)
        return runs.value(target.path) {
            guarded(stream) { fill(stream, target).also { downloads.noteWritten(stream.bytes) } }
        }
    }

    /** Cancels all in-flight downloads. */
    fun cancelAll() {
        runs.cancelAll()
    }

    /** Fill a side-car to the stream's byte count, then rename it to [target]. */
    private suspend fun fill(
        stream: PlayableStream,
        target: File,
    ): File {
        // The side-car path is the final name plus a suffix.
        val part = File(target.parentFile, target.name + PART_SUFFIX)
        // Resume from the side-car's current size, starting clean when it is
        // larger than the expected byte count.
        var offset = withContext(Dispatchers.IO) { prepared(part, stream.bytes) }
        report(stream.id, offset.toDouble() / stream.bytes)
        while (offset < stream.bytes) {
            // Each slice is at most chunkBytes long; with 8 MiB chunks and a 20 MiB stream,
            // requests start at 0, 8 and 16 MiB, and the last asks for 4 MiB.
            val wanted = ByteRange(offset, minOf(chunkBytes, stream.bytes - offset))
            val response = api.rangeOf(stream, wanted.header)
            val bytes = ArtifactRangeReader.slice(response, wanted)
            // An empty slice would never advance the offset, so without this throw the loop would
            // repeat forever.
            if (bytes.isEmpty()) throw RangeMismatch("content_ended_early")
            // Space is reserved and the write recorded by the storage owner;
            // the write itself runs on IO.
            withContext(Dispatchers.IO) {
                downloads.roomy {
                    downloads.written(part) {
                        append(part, offset, bytes)
                    }
                }
            }
            // Advance by the bytes actually received rather than the length asked for, so a short
            // slice is followed by a request starting where it ended.
            offset += bytes.size
            report(stream.id, offset.toDouble() / stream.bytes)
        }
        withContext(Dispatchers.IO) {
            // The target appears only after every byte is on disk, so a partial download never
            // carries the final name.
            if (!part.renameTo(target)) throw ArtifactStorageError("file_unwritable")
        }
        return target
    }

    /** One contract for failure logging, cancellation, and progress cleanup. */
    private suspend fun guarded(
        stream: PlayableStream,
        run: suspend () -> File,
    ): File {
        try {
            report(stream.id, 0.0)
            return run()
        } catch (failure: CancellationException) {
            throw failure // progress is cleared in finally; nothing is logged
        } catch (failure: ApiError) {
            // Cancellations reported as ApiError are rethrown without a log entry.
            if (!failure.isCancellation) {
                logger.warning(
                    "artifact_ranged_download_failed",
                    mapOf("artifact" to stream.id, "reason" to failure.logReason),
                )
            }
            throw failure
        } catch (failure: IOException) {
            // Range mismatches keep their own reason; other I/O failures
            // become storage errors.
            val reason = (failure as? RangeMismatch)?.reason ?: ArtifactStorageError.of(failure).reason
            logger.warning(
                "artifact_ranged_download_failed",
                mapOf("artifact" to stream.id, "reason" to reason),
            )
            throw failure as? RangeMismatch ?: ArtifactStorageError.of(failure)
        } finally {
            // The entry is removed on success too, so progress only lists downloads still running.
            mutableProgress.update { it - stream.id }
        }
    }

    private fun report(
        artifact: String,
        fraction: Double,
    ) {
        mutableProgress.update { it + (artifact to fraction) }
    }

    private fun prepared(
        part: File,
        total: Long,
    ): Long {
        val parent = part.parentFile ?: throw ArtifactStorageError("folder_unavailable")
        if (!parent.isDirectory && !parent.mkdirs()) throw ArtifactStorageError("folder_unavailable")
        if (part.isFile && part.length() > total) part.delete()
        return if (part.isFile) part.length() else 0L
    }

    private fun append(
        part: File,
        offset: Long,
        bytes: ByteArray,
    ) {
        // Seeking to the offset rather than appending at the end means a slice written again from
        // the same offset overwrites it instead of duplicating it.
        RandomAccessFile(part, "rw").use {
            it.seek(offset)
            it.write(bytes)
        }
    }

    companion object {
        /** Default slice size: 8 MiB. */
        const val CHUNK_BYTES = 8L * 1024 * 1024

        /** Suffix of the partial file written during a download. */
        const val PART_SUFFIX = ".part"
    }
}
