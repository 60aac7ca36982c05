/*
 * Lets FFmpeg read an ArtifactRandomAccess through a custom read-only AVIO context. The
 * constructor allocates a native buffer and context whose opaque pointer is a one-int key,
 * registered in a shared map so the singleton ReadPacket and SeekPacket callbacks can find this
 * instance. Reads copy through a Java staging array and advance a position that seeks overwrite.
 * Call close only after FFmpeg has finished with the context.
 */
package life.lifeos.core.artifacts

import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import org.bytedeco.ffmpeg.avformat.AVIOContext
import org.bytedeco.ffmpeg.avformat.Read_packet_Pointer_BytePointer_int
import org.bytedeco.ffmpeg.avformat.Seek_Pointer_long_int
import org.bytedeco.ffmpeg.global.avformat.AVSEEK_FORCE
import org.bytedeco.ffmpeg.global.avformat.AVSEEK_SIZE
import org.bytedeco.ffmpeg.global.avformat.avio_alloc_context
import org.bytedeco.ffmpeg.global.avformat.avio_context_free
import org.bytedeco.ffmpeg.global.avutil.AVERROR_EOF
import org.bytedeco.ffmpeg.global.avutil.AVERROR_EXIT
import org.bytedeco.ffmpeg.global.avutil.av_free
import org.bytedeco.ffmpeg.global.avutil.av_malloc
import org.bytedeco.javacpp.BytePointer
import org.bytedeco.javacpp.IntPointer
import org.bytedeco.javacpp.Pointer

/**
 * Adapts an [ArtifactRandomAccess] into FFmpeg's custom AVIO context.
 * FFmpeg receives byte callbacks and an opaque source key.
 */
internal class AvioSource(
    private val source: ArtifactRandomAccess,
) : AutoCloseable {
    /**
     * Keeps the IOException behind an AVERROR_EIO result, since FFmpeg only sees the error code.
     */
    @Volatile
    var transportFailure: IOException? = null
        private set

    private val staging = ByteArray(BUFFER_BYTES)
    private val key = IntPointer(1L)
    private var position = 0L
    val context: AVIOContext
    init {
        val buffer = BytePointer(av_malloc(BUFFER_BYTES.toLong()))
        // Write flag 0 and a null write callback make the context read-only.
        context = avio_alloc_context(
            buffer,
            BUFFER_BYTES,
            0,
            key,
            ReadPacket,
            null,
            SeekPacket,
        ) ?: run {
            av_free(buffer)
            throw IOException("media_alloc_failed")
        }
        // The key's native address is the lookup value the callbacks receive as opaque.
        sources[key.address()] = this
    }

    override fun close() {
        sources.remove(key.address())
        // FFmpeg may replace the buffer it was given, so the context's current buffer is freed.
        av_free(context.buffer())
        avio_context_free(context)
        key.close()
        source.clear()
    }

    private fun read(target: BytePointer, size: Int): Int {
        val count = try {
            // Each read is capped at the 64 KiB staging array.
            source.readAt(position, staging, 0, size.coerceAtMost(staging.size))
        } catch (failure: IOException) {
            transportFailure = failure
            return org.bytedeco.ffmpeg.presets.avutil.AVERROR_EIO()
        } catch (stopped: InterruptedException) {
            Thread.currentThread().interrupt()
            return AVERROR_EXIT
        }
        // A count of zero or less is reported as end of stream.
        if (count <= 0) return AVERROR_EOF
        target.put(staging, 0, count)
        position += count.toLong()
        return count
    }

    private fun seek(offset: Long, whence: Int): Long {
        // AVSEEK_FORCE is masked off so a forced seek still matches its base case.
        val base = when (whence and AVSEEK_FORCE.inv()) {
            SEEK_SET -> 0L
            SEEK_CUR -> position
            SEEK_END -> source.size
            // AVSEEK_SIZE asks for the total size and leaves the position unchanged.
            AVSEEK_SIZE -> return source.size
            else -> return SEEK_REFUSED
        }
        val next = base + offset
        // With position 100, a SEEK_CUR by -150 gives -50, so it is refused.
        if (next < 0L) return SEEK_REFUSED
        position = next
        return position
    }

    private object ReadPacket : Read_packet_Pointer_BytePointer_int() {
        override fun call(opaque: Pointer, buffer: BytePointer, size: Int): Int {
            val source = sources[opaque.address()]
            // Once close has removed the key, reads report end of stream.
            return source?.read(buffer, size) ?: AVERROR_EOF
        }
    }

    private object SeekPacket : Seek_Pointer_long_int() {
        override fun call(opaque: Pointer, offset: Long, whence: Int): Long {
            val source = sources[opaque.address()]
            return source?.seek(offset, whence) ?: SEEK_REFUSED
        }
    }

    private companion object {
        const val BUFFER_BYTES = 64 * 1024
        const val SEEK_SET = 0
        const val SEEK_CUR = 1
        const val SEEK_END = 2
        const val SEEK_REFUSED = -1L
        val sources = ConcurrentHashMap<Long, AvioSource>()
    }
}
