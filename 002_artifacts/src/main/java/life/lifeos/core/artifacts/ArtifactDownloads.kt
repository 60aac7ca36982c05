/*
 * Downloads room artifacts and generated or streamed files into a cache directory and hands back
 * local files. Cached reads return immediately, while misses go through `flights` keyed by the
 * target path. Each write takes a clearing ticket first and checks it afterwards, so a file
 * written across a cache clear is deleted and the fetch retried once. Writes that fail for lack of
 * space call `relieve` and try once more. Written bytes accumulate in `written` until they cross a
 * share of the limit, and then a background trim starts.
 */
package life.lifeos.core.artifacts

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.Volatile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.HTTPStream
import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.CacheKind
import life.lifeos.core.sync.MessengerApi

// Downloads, caches and materializes artifact files.
class ArtifactDownloads(
    val api: MessengerApi,
    cacheDirectory: File,
    private val policy: ArtifactCachePolicy = ArtifactCachePolicy()
) {
    internal val logger: Logger get() = policy.logger

    /**
     * Permanent artifacts live under `directory`, transient ones under `temporary`, and layout
     * files under `layout`. All three are siblings inside `cacheDirectory`.
     */
    val directory = File(cacheDirectory, "lifeos-artifacts")
    private val temporary = File(cacheDirectory, TEMPORARY)
    private val layout = File(cacheDirectory, LAYOUT)

    private val flights = SharedRuns<File?>(policy.background)
    private val trimming = AtomicBoolean(false)
    private val written = AtomicLong(0L)

    private val uses = ArtifactUses()
    private val scopes = ArtifactScopes(temporary)
    private val clearings = ArtifactClearings(cacheDirectory)

    fun cachedFile(artifact: RoomArtifact): File? = location(artifact)
        .takeIf { it.isFile }
        ?.also(::markRead)

    suspend fun file(roomId: String, artifact: RoomArtifact): File {
        // A cached hit returns before any network call. Otherwise the fetch is tried twice,
        // because a clear that races the first write makes it return null.
        cachedFile(artifact)?.let { return it }

        val target = location(artifact)

        fetched(roomId, artifact, target)?.let { return it }
        return fetched(roomId, artifact, target)
            ?: throw ArtifactStorageError("cache_cleared")
    }

    private suspend fun fetched(
        roomId: String,
        artifact: RoomArtifact,
        target: File
    ): File? = flights.value(target.path) {
        // The ticket is taken before the request so that a clear started during the download or
        // write is caught by `stale` afterwards.
        val ticket = clearings.ticket()
        val response = api.artifactContent(roomId, artifact.id, true)
        withContext(Dispatchers.IO) {
            roomy {
                AtomicFiles.write(response.body, target) { ensureActive() }
            }
        }
        if (clearings.stale(target, ticket)) return@value lateAfterClearing(target)
        noteWritten(response.body.size.toLong())
        uses.touch(target)
        target
    }

    suspend fun content(roomId: String, artifact: RoomArtifact): ByteArray {
        val file = file(roomId, artifact)
        return withContext(Dispatchers.IO) {
            try {
                file.readBytes()
            } catch (error: IOException) {
                throw ArtifactStorageError.of(error)
            }
        }
    }

    fun generated(file: GeneratedFile, scope: String? = null): File {
        // Only the first 8 digest bytes are kept, giving 16 hex characters. A scope of "chat"
        // yields the folder "chat.<16 hex>", so identical bytes under the same scope and name
        // reuse one file.
        val digest = MessageDigest.getInstance("SHA-256").digest(file.bytes)
            .take(DIGEST_BYTES).joinToString("") { "%02x".format(it) }
        val keyed = scope?.let { "$it.$digest" } ?: digest
        val folder = ArtifactFileName.safe(keyed)
        val target = File(File(temporary, "$GENERATED/$folder"), ArtifactFileName.safe(file.name))
        if (target.isFile) {
            markRead(target)
            return target
        }
        roomy {
            written(target) { AtomicFiles.write(file.bytes, target) }
        }
        noteWritten(file.bytes.size.toLong())
        markRead(target)
        return target
    }

    fun streamed(id: String, name: String): File {
        // Streamed files land at temporary/streamed/<safe id>/<safe name>. `whole` and `kept` pass
        // "scope.id" as the id, so both resolve the same path.
        val scope = File(temporary, "$STREAMED/${ArtifactFileName.safe(id)}")
        return File(scope, ArtifactFileName.safe(name))
    }

    suspend fun whole(scope: String, id: String, name: String, expectedBytes: Long = 0, open: suspend () -> HTTPStream): File {
        // `expectedBytes` of 0 accepts any existing file. A larger value rejects a truncated
        // leftover, so it is downloaded again.
        kept(scope, id, name, expectedBytes)?.let { return it }
        val target = streamed("$scope.$id", name)
        poured(target, expectedBytes, open)?.let { return it }
        return poured(target, expectedBytes, open) ?: throw ArtifactStorageError("cache_cleared")
    }

    suspend fun kept(scope: String, id: String, name: String, expectedBytes: Long = 0): File? =
        withContext(Dispatchers.IO) {
            val file = streamed("$scope.$id", name)
            file.takeIf { it.isFile && it.length() >= expectedBytes }?.also(::markRead)
        }

    private suspend fun poured(target: File, expectedBytes: Long, open: suspend () -> HTTPStream): File? =
        flights.value(target.path) {
            val ticket = clearings.ticket()
            // The parent folder is held for the whole write. On "no_space", `relieve` runs on the
            // IO dispatcher and the stream is reopened for exactly one retry.
            val written = holding(target.parentFile) {
                val bytes = try {
                    pour(target, open)
                } catch (e: ArtifactStorageError) {
                    if (e.reason != "no_space") throw e
                    if (!withContext(Dispatchers.IO) { relieve() }) throw e
                    policy.logger.info("artifact_cache_write_retried")
                    pour(target, open)
                }
                // A result shorter than expected deletes the file and throws, so a partial
                // download never passes as complete.
                if (bytes >= expectedBytes) bytes else cutShort(target, bytes, expectedBytes)
            }
            // If the file is gone after a successful write, something removed it in between, and
            // the caller sees "cache_cleared".
            if (!withContext(Dispatchers.IO) { target.isFile }) throw ArtifactStorageError("cache_cleared")
            if (clearings.stale(target, ticket)) return@value withContext(Dispatchers.IO) { lateAfterClearing(target) }
            noteWritten(written)
            uses.touch(target)
            target
        }

    /**
     * This wraps read failures from the network body in a non-IOException. They therefore pass
     * through `written`, which turns IOExceptions into storage errors, and surface as an
     * `ApiError`.
     */
    private class SourceFailure(cause: IOException) : RuntimeException(cause)

    // Stream bytes and separate source errors from local storage errors.
    private suspend fun pour(target: File, open: suspend () -> HTTPStream): Long {
        /**
         * `open` runs in the caller's context. The caller's coroutine context is captured so that
         * cancellation checks inside the IO block observe the caller's job.
         */
        val stream = open()
        val context = currentCoroutineContext()
        return withContext(Dispatchers.IO) {
            stream.use { http ->
                var bytes = 0L
                try {
                    written(target) {
                        AtomicFiles.replace(target, context::ensureActive) { partial ->
                            FileOutputStream(partial).use { output ->
                                val buffer = ByteArray(BUFFER_BYTES)
                                while (true) {
                                    context.ensureActive()
                                    val read = try {
                                        http.body.read(buffer)
                                    } catch (error: IOException) {
                                        throw SourceFailure(error)
                                    }
                                    if (read < 0) break
                                    output.write(buffer, 0, read)
                                    bytes += read.toLong()
                                }
                            }
                        }
                    }
                } catch (failure: SourceFailure) {
                    throw ApiError.wrap(failure.cause ?: failure)
                }
                bytes
            }
        }
    }

    /**
     * Returns `Nothing`. It always throws after deleting the partial file and logging both byte
     * counts.
     */
    private suspend fun cutShort(target: File, written: Long, expected: Long): Nothing {
        withContext(Dispatchers.IO) { target.delete() }
        policy.logger.warning("artifact_download_short", mapOf("written" to "$written", "expected" to "$expected"))
        throw ApiError.wrap(IOException("download_short"))
    }

    /**
     * The key's relative path resolves against the parent of `directory`, which is
     * `cacheDirectory`.
     */
    fun file(key: ArtifactCacheKey): File = File(directory.parentFile, key.relativePath)

    /**
     * Returns null both when the file is missing and when reading it fails.
     */
    fun stored(key: ArtifactCacheKey): ByteArray? = file(key).takeIf { it.isFile }?.let { stored ->
        try {
            stored.readBytes().also { markRead(stored) }
        } catch (_: IOException) {
            null
        }
    }

    fun clearingTicket(): Long = clearings.ticket()

    /**
     * Without a ticket, no stale check runs. Callers that need clear-safety take
     * `clearingTicket()` before producing the bytes.
     */
    fun store(bytes: ByteArray, key: ArtifactCacheKey, ticket: Long? = null) {
        val target = file(key)
        roomy { AtomicFiles.write(bytes, target) }
        if (ticket != null && clearings.stale(target, ticket)) {
            lateAfterClearing(target)
            return
        }
        noteWritten(bytes.size.toLong())
    }

    fun forgetScope(scope: String, prefix: Boolean = false, keep: (File) -> Boolean = { false }) {
        scopes.forget(scope, prefix, keep)
    }

    fun usage(): Map<CacheKind, Long> = cacheUsage().measure()

    fun clear(kinds: Set<CacheKind>): Long {
        // The clearing is recorded before any files are deleted, and then the freed byte count is
        // logged with the kinds.
        clearings.clearing(kinds)
        val freed = cacheUsage().clear(kinds)
        logger.info("artifact_cache_cleared", mapOf("kinds" to kinds.joinToString(",") { it.rawValue }, "bytes" to "$freed"))
        return freed
    }

    internal suspend fun <T> holding(folder: File, run: suspend () -> T): T =
        scopes.holding(folder, run)

    fun cancelAll() = flights.cancelAll()

    fun purge(): Boolean {
        // Each deletion runs unconditionally, so one failure does not skip the others. The result
        // is true only if all three succeeded.
        val files = directory.deleteRecursively()
        val streamed = temporary.deleteRecursively()
        val layoutDeleted = layout.deleteRecursively()
        return files && streamed && layoutDeleted
    }

    fun layoutFile(name: String): File {
        val target = File(layout, name)
        val old = File(directory, name)
        // This moves a legacy layout file from `directory` into `layout` on first access. The
        // target path is returned even if the rename fails.
        if (!target.exists() && old.isFile) {
            if (layout.isDirectory || layout.mkdirs()) old.renameTo(target)
        }
        return target
    }

    fun markRead(file: File) {
        uses.touch(file)
        val now = System.currentTimeMillis()
        // 21,600,000 ms is six hours. A file modified two hours ago is only recorded in `uses`,
        // and its modification time is refreshed in the background at most every six hours.
        if (now - file.lastModified() < 21_600_000L) return
        policy.background.launch { file.setLastModified(now) }
    }

    internal fun trim() = trimmer().run()

    /**
     * Reports success only when trimming actually removed at least one file, which is the
     * condition `roomy` and `poured` need before retrying.
     */
    fun relieve(): Boolean = trimmer().relieve().removedFiles > 0

    internal fun <T> written(target: File, write: () -> T): T = try {
        // The `onWrite` hook runs before every write. IOExceptions from hook or write become
        // `ArtifactStorageError`.
        onWrite(target)
        write()
    } catch (error: IOException) {
        throw ArtifactStorageError.of(error)
    }

    internal fun <T> roomy(attempt: () -> T): T = try {
        attempt()
    } catch (error: ArtifactStorageError) {
        // Only a "no_space" error that `relieve` could ease gets one retry. Every other error, or
        // a second failure, propagates.
        if (error.reason != "no_space" || !relieve()) throw error
        policy.logger.info("artifact_cache_write_retried")
        attempt()
    }

    /**
     * This deletes the stray file, logs its cache kind, and returns null, which tells `file` and
     * `whole` to retry once.
     */
    private fun lateAfterClearing(target: File): File? {
        target.delete()
        logger.info("artifact_write_after_clear", mapOf("kind" to ArtifactCacheKinds.of(directory.parentFile, target).rawValue))
        return null
    }

    /**
     * A fresh trimmer is built on each call from the current policy limit and grace period.
     * Recency comes from `uses` rather than only file times.
     */
    private fun trimmer() = ArtifactCacheTrim(
        roots = listOf(directory, temporary),
        limitBytes = policy.limit().toLong(),
        logger = policy.logger,
        clock = TrimClock(readAt = uses::lastUse, graceMs = policy.keep())
    )

    /**
     * The predicate flags files held by an active scope or handed out through `uses`.
     */
    private fun cacheUsage() = ArtifactCacheUsage(directory.parentFile, listOf(directory, temporary)) { file ->
        scopes.holds(file) || uses.handedOut(file)
    }

    fun trimInBackground() {
        // `compareAndSet` allows only one background trim at a time. The flag resets in `finally`,
        // even if the trim throws.
        if (!trimming.compareAndSet(false, true)) return
        policy.background.launch {
            try { trim() } finally { trimming.set(false) }
        }
    }

    internal fun noteWritten(bytes: Long) {
        // A trim triggers after about limit/8 bytes of writes. With an 800 MB limit, that means
        // roughly every 100 MB, after which the counter restarts at zero.
        if (written.addAndGet(bytes) < policy.limit().toLong() / CHECKS_PER_LIMIT) return
        written.set(0L)
        trimInBackground()
    }

    /**
     * This is a write hook invoked before each write. It is volatile so a replacement set from
     * another thread is seen by writers.
     */
    @Volatile
    internal var onWrite: (File) -> Unit = { }

    internal fun location(artifact: RoomArtifact): File {
        // Artifacts with an original cache key use the permanent path. Others go to
        // temporary/<safe id>/<safe name with extension>.
        ArtifactCacheKey.original(artifact)?.let { return file(it) }
        val name = ArtifactFileName.safe(
            artifact.name,
            ArtifactFileKind.fileExtension(artifact.name)
        )
        return File(File(temporary, ArtifactFileName.safe(artifact.id)), name)
    }

    companion object {
        const val TEMPORARY = "artifacts"
        private const val LAYOUT = "lifeos-layout"
        private const val GENERATED = "generated"
        private const val STREAMED = "streamed"
        private const val DIGEST_BYTES = 8
        private const val CHECKS_PER_LIMIT = 8
        private const val BUFFER_BYTES = 65_536
    }
}
