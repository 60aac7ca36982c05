package life.lifeos.core.featurekit.platform

import java.io.ByteArrayOutputStream
import java.io.InputStream

/**
 * Reads this stream in chunks until it ends or more than [limit] bytes have been collected.
 * The result may exceed [limit] by up to one chunk; callers compare the size to `limit` to
 * reject oversize input.
 */
internal fun InputStream.readBounded(limit: Int): ByteArray {
    val buffer = ByteArrayOutputStream()
    val chunk = ByteArray(8 * 1024)
    // Looping while the size equals limit allows one more read: input of exactly limit bytes ends
    // there, while longer input grows past limit.
    while (buffer.size() <= limit) {
        val read = read(chunk)
        if (read < 0) break
        buffer.write(chunk, 0, read)
    }
    return buffer.toByteArray()
}
