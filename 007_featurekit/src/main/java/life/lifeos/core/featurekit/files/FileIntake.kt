/*
 * Copies content from elsewhere into a fresh folder under the cache root. For images, it then
 * reads the header and lets ImageFit decide whether to re-encode to JPEG; if so, the stashed copy
 * is replaced by the converted one. Each file sits alone in a random folder, so folder timestamps
 * and a marker file drive cleanup. hold touches the folder, keep writes a marker that grants
 * thirty days, and purgeStale deletes folders older than a day unless they have a fresh marker. A
 * failure at any stage discards the partial file before the exception is rethrown.
 */
package life.lifeos.core.featurekit.files

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.util.UUID
import life.lifeos.core.network.ImageCodec
import life.lifeos.core.network.ImageEncoding
import life.lifeos.core.observability.Logger

/** Copies incoming content into owned cache folders and re-encodes images that need it. */
class FileIntake(
    cacheDir: File,
    private val codec: ImageCodec,
    private val limit: FileLimit,
    private val logger: Logger,
) : AttachmentIntake {
    /**
     * Wraps a fixed byte count in a FileLimit that returns the same value on every call.
     */
    constructor(
        cacheDir: File,
        codec: ImageCodec,
        maxFileBytes: Long,
        logger: Logger,
    ) : this(
        cacheDir,
        codec,
        object : FileLimit {
            override fun bytes(): Long = maxFileBytes
        },
        logger,
    )
    /**
     * discard, hold and keep do nothing for a path whose canonical form does not start with this
     * folder's canonical path.
     */
    private val root = File(cacheDir, ROOT_NAME)

    override fun accept(content: IncomingContent): PickedFile = accept(content, ImageTarget.default)

    override fun accept(content: IncomingContent, target: ImageTarget): PickedFile {
        val stashed = stash(content)
        try {
            return prepared(stashed, target)
        } catch (failure: Exception) {
            discard(stashed.file)
            throw failure
        }
    }

    override fun captured(file: File): PickedFile = captured(file, ImageTarget.default)

    override fun captured(file: File, target: ImageTarget): PickedFile = try {
        // A zero-length capture is rejected before decoding, and the catch below discards the
        // captured file as well.
        if (file.length() == 0L) throw IOException("empty_capture")
        // Captures are labelled JPEG here; prepared may still re-encode them to fit the target.
        prepared(PickedFile(file, file.name, CAPTURE_MIME, file.length()), target)
    } catch (failure: Exception) {
        discard(file)
        throw failure
    }

    override fun freshLocation(name: String): File {
        // A new random folder per file keeps equal names apart and lets the folder's age stand for
        // the file's age.
        val folder = File(root, UUID.randomUUID().toString()).apply { mkdirs() }
        // Only the last segment is kept, so "a/b.png" becomes "b.png"; a name ending in '/' falls
        // back to "file".
        return File(folder, name.substringAfterLast('/').ifEmpty { "file" })
    }

    override fun discard(file: File) {
        if (!file.canonicalPath.startsWith(root.canonicalPath)) return
        // The keep marker goes first so that the folder can count as empty below.
        file.parentFile?.let { File(it, KEEP_MARK).delete() }
        if (!file.delete()) {
            // Unknown deletion refusal must not become permission to claim the file is gone.
            if (file.exists()) {
                // When deletion fails but the file is gone, the code falls through to folder
                // cleanup as if deletion had succeeded.
                deferDeletion(file)
                return
            }
        }
        // A folder is deleted only when nothing is left in it; a null listing counts as empty.
        file.parentFile?.let { folder ->
            if (folder.listFiles().isNullOrEmpty()) folder.delete()
        }
    }

    private fun deferDeletion(file: File) {
        // deleteOnExit deletes in reverse order of registration, so the file goes before its
        // folder.
        file.parentFile?.deleteOnExit()
        file.deleteOnExit()
        logger.warning("attachment_discard_deferred", mapOf("reason" to "delete_refused"))
    }

    override fun hold(file: File) {
        if (!file.canonicalPath.startsWith(root.canonicalPath)) return

        val folder = file.parentFile ?: return
        // Updating the folder time restarts its one-day stale window.
        if (!folder.setLastModified(System.currentTimeMillis())) {
            logger.warning("attachment_hold_failed", mapOf("reason" to "touch_refused"))
        }
    }

    override fun keep(file: File) {
        if (!file.canonicalPath.startsWith(root.canonicalPath)) return

        val folder = file.parentFile ?: return
        val mark = File(folder, KEEP_MARK)
        val kept = try {
            (mark.exists() || mark.createNewFile()) && mark.setLastModified(System.currentTimeMillis())
        } catch (_: IOException) {
            false
        }
        if (!kept) {
            logger.warning("attachment_keep_failed", mapOf("reason" to "mark_refused"))
        }
    }

    /** Removes every stale folder that is not kept. */
    override fun purgeStale(nowMillis: Long) {
        // Example: with now at day 10, folders last modified before day 9 are candidates.
        val threshold = nowMillis - STALE_MILLIS
        root.listFiles().orEmpty()
            .filter { it.lastModified() < threshold && !isKept(it, nowMillis) }
            .forEach { it.deleteRecursively() }
    }

    private fun isKept(folder: File, nowMillis: Long): Boolean {
        val mark = File(folder, KEEP_MARK)
        // Example: a marker refreshed 31 days ago no longer protects its folder.
        return mark.exists() && mark.lastModified() >= nowMillis - KEPT_MILLIS
    }

    internal fun stash(content: IncomingContent): PickedFile {
        val displayName = content.displayName
        // The MIME type comes from the content first, then from the display name, and finally
        // falls back to octet-stream.
        val mime = content.mime ?: displayName?.mimeOf() ?: FALLBACK_MIME
        val name = displayName ?: "${UUID.randomUUID().toString().lowercase()}.${mime.extensionOf()}"
        val target = freshLocation(name)
        try {
            val bytes = content.open()?.use {
                // Images may be read up to the source ceiling; other files keep the user file limit.
                val allowed = if (mime.startsWith("image/")) maxOf(SOURCE_IMAGE_BYTES, limit.bytes()) else limit.bytes()
                copyBounded(it, target, allowed)
            } ?: throw FileNotFoundException("attachment_stream_unavailable")
            // The recorded size can be allowed + 1, which marks the source as over the limit.
            return PickedFile(target, target.name, mime, bytes)
        } catch (failure: Exception) {
            discard(target); throw failure
        }
    }

    internal fun prepared(
        file: PickedFile,
        target: ImageTarget = ImageTarget.default,
    ): PickedFile {
        // Non-images, GIFs, empty files and images over the source ceiling pass through unchanged.
        if (file.isUntouchable()) return file
        val source = file.file.readBytes()
        val header = codec.header(source)
        // toInt cannot overflow, because anything above 64 MB has already returned.
        if (!ImageFit.needsEncoding(file.mime, file.bytes.toInt(), header.width, header.height, target)) return file
        val edges = ImageFit.edges(header.width, header.height, target)
        // Re-encode as JPEG within the target's byte budget.
        val encoded = encoded(source, edges, target.maxBytes)
        // "photo.png" becomes "photo.jpg" in a separate new folder.
        val converted = freshLocation(file.name.substringBeforeLast('.') + ".jpg")
        try {
            converted.writeBytes(encoded)
        } catch (failure: IOException) {
            discard(converted); throw failure
        }
        // The original is discarded only after the converted copy has been written.
        discard(file.file)
        return PickedFile(converted, converted.name, ImageEncoding.Jpeg.mime, encoded.size.toLong())
    }

    private fun PickedFile.isUntouchable(): Boolean = !mime.startsWith("image/") ||
        mime == "image/gif" || bytes == 0L || bytes > SOURCE_IMAGE_BYTES

    private fun encoded(
        source: ByteArray,
        edges: List<Int>,
        maxBytes: Long,
    ): ByteArray {
        // Each edge is tried with every quality in order; the first result within budget wins, and
        // otherwise the smallest result seen is returned.
        var lightest: ByteArray? = null
        for (edge in edges) {
            val frame = codec.frame(source, edge)
            for (quality in ImageFit.qualities) {
                val result = codec.encode(frame, ImageEncoding.Jpeg, quality) ?: continue
                if (result.size <= maxBytes) return result
                if (lightest == null || result.size < lightest.size) lightest = result
            }
        }
        return lightest ?: throw FileNotFoundException("image_encoding_failed")
    }

    /** Copies at most one byte past the allowance, so an oversized source shows as more than allowed. */
    private fun copyBounded(input: InputStream, target: File, allowed: Long): Long {
        // Example: with allowed at 100, reading stops once 101 bytes are written, or earlier at
        // end of stream.
        val limit = allowed + 1L
        var written = 0L
        target.outputStream().use { output ->
            val chunk = ByteArray(CHUNK_BYTES)
            while (written < limit) {
                // Each read asks only for what remains up to the limit, so the copy never
                // overshoots.
                val read = input.read(chunk, 0, minOf(chunk.size.toLong(), limit - written).toInt())
                if (read < 0) break
                output.write(chunk, 0, read)
                written += read
            }
        }
        return written
    }

    private fun String.mimeOf(): String = MimeTypes.ofName(this)

    private fun String.extensionOf(): String = MimeTypes.extensionOf(this) ?: "bin"

    companion object {
        const val ROOT_NAME = "lifeos-attachments"
        const val FALLBACK_MIME = "application/octet-stream"
        private const val CAPTURE_MIME = "image/jpeg"
        private const val CHUNK_BYTES = 64 * 1024
        private const val STALE_MILLIS = 24 * 60 * 60 * 1000L
        private const val KEPT_MILLIS = 30L * 24 * 60 * 60 * 1000L
        private const val KEEP_MARK = ".kept"
        /** Ceiling for image sources that are read and re-encoded. */
        const val SOURCE_IMAGE_BYTES = 64L * 1024L * 1024L
    }
}
