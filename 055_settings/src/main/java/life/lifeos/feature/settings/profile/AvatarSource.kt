package life.lifeos.feature.settings.profile

import java.io.ByteArrayOutputStream
import java.io.FileNotFoundException
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import life.lifeos.core.featurekit.files.IncomingContent
import life.lifeos.core.network.ImagePreparationFailure
import life.lifeos.core.network.ImageUploadLimits

/**
 * Reads the picked content on the IO dispatcher, failing with
 * [ImagePreparationFailure.Reason.TooManyBytes] once it grows past the source byte limit.
 */
suspend fun IncomingContent.readAvatarSource(): ByteArray =
    withContext(Dispatchers.IO) {
        // A null stream becomes FileNotFoundException, kept apart from image preparation failures.
        val stream = open() ?: throw FileNotFoundException("avatar_stream_unavailable")
        stream.use { it.readAtMost(ImageUploadLimits.source.maxBytes) }
    }

/**
 * A stream of exactly limit bytes is accepted, one more byte fails, and an empty stream gives an
 * empty array.
 */
fun InputStream.readAtMost(limit: Int): ByteArray {
    val out = ByteArrayOutputStream()
    val buffer = ByteArray(CHUNK_BYTES)
    var total = 0
    while (true) {
        val read = read(buffer)
        if (read < 0) break
        total += read
        // Stop as soon as the running total passes the limit instead of buffering the rest.
        if (total > limit) throw ImagePreparationFailure(ImagePreparationFailure.Reason.TooManyBytes)
        // Writing only after the check keeps out at or under limit. With a 100 KiB limit, the
        // second 64 KiB chunk brings the total to 128 KiB and throws, leaving 64 KiB buffered.
        out.write(buffer, 0, read)
    }
    return out.toByteArray()
}

private const val CHUNK_BYTES = 64 * 1024
