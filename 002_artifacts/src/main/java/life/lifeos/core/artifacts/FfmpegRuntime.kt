package life.lifeos.core.artifacts

import java.io.IOException

import org.bytedeco.ffmpeg.global.avutil

/**
 * Lowers libav logging to errors once per JVM; a missing native library surfaces as an
 * [IOException] instead of a linkage error.
 */
internal object FfmpegRuntime {
    @Volatile private var ready = false

    fun ensure() {
        // Double-checked: the volatile read skips the lock once initialised.
        if (ready) return
        synchronized(this) {
            if (ready) return
            try {
                avutil.av_log_set_level(avutil.AV_LOG_ERROR)
            } catch (missing: UnsatisfiedLinkError) {
                throw IOException("ffmpeg_unavailable", missing)
            } catch (missing: NoClassDefFoundError) {
                throw IOException("ffmpeg_unavailable", missing)
            }
            // Set only on success, so after a failed load every call retries and throws again.
            ready = true
        }
    }
}

private const val ERROR_TEXT_BYTES = 256

/** "reason" plus libav's own words for the failing [code]. */
internal fun ffmpegFailure(reason: String, code: Int): IOException {
    val raw = ByteArray(ERROR_TEXT_BYTES)
    avutil.av_strerror(code, raw, raw.size.toLong())
    // libav writes NUL-terminated text. Bytes run up to the first zero, or the whole buffer if
    // none is found.
    val end = raw.indexOf(0).let { if (it < 0) raw.size else it }
    return IOException("$reason:${String(raw, 0, end, Charsets.UTF_8)}")
}

/** [code], or the libav failure with [reason] when the call was negative. */
internal fun orFail(code: Int, reason: String): Int {
    // Negative results are libav error codes; anything else, such as an index, is returned
    // unchanged.
    if (code < 0) throw ffmpegFailure(reason, code)
    return code
}
