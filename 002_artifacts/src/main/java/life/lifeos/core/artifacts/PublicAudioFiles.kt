/*
 * Turns an HTTPS URL into a cached local file, running all work interruptibly on the injected
 * dispatcher. It validates the URI, names the file from a SHA-256 digest of the full URL plus an
 * optional short extension, and returns a cache hit without downloading. On a miss it reads the
 * stream through a size cap, rejects an empty body, writes the file atomically, and only then
 * reports it to the cache.
 */
package life.lifeos.core.artifacts

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URI
import java.net.URISyntaxException
import java.security.MessageDigest

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible

/**
 * Downloads third-party audio to the private cache, atomically and off Main.
 *
 * HTTPS only, at most four MiB retained, and an atomic install.
 */
class PublicAudioFiles(
    private val cache: PublicAudioCache,
    private val download: (URI) -> InputStream = ::httpsStream,
    private val io: CoroutineDispatcher = Dispatchers.IO,
) {
    /** A ready local file for [url], downloading it only when needed. */
    suspend fun file(url: String): File =
        runInterruptible(io) {
            val source =
                try {
                    URI(url)
                } catch (cause: URISyntaxException) {
                    throw IOException("public_audio_url_invalid", cause)
                }
            // A URI with no scheme has a null scheme, and the null-safe equals then returns false,
            // so relative addresses are rejected as well.
            if (
                !source.scheme.equals("https", ignoreCase = true) ||
                source.host.isNullOrEmpty()
            ) {
                throw IOException("public_audio_url_not_https")
            }
            // Equal URLs always map to the same name, so repeats reach the cache; a different
            // query string gives a different file.
            val target = File(cache.directory, name(url))
            if (cache.hit(target)) return@runInterruptible target
            val bytes = download(source).use { it.limited() }
            if (bytes.isEmpty()) throw IOException("public_audio_empty")
            AtomicFiles.write(bytes, target)
            cache.stored(target)
            target
        }

    /**
     * The size check runs after each write, so a body of exactly four MiB passes, one byte more
     * fails, and memory briefly exceeds the cap by at most one buffer.
     */
    private fun InputStream.limited(): ByteArray {
        val output = ByteArrayOutputStream()
        val buffer = ByteArray(BUFFER_BYTES)
        while (true) {
            val count = read(buffer)
            if (count < 0) return output.toByteArray()
            output.write(buffer, 0, count)
            if (output.size() > LIMIT_BYTES) {
                throw IOException("public_audio_too_large")
            }
        }
    }

    private fun name(url: String): String {
        val digest =
            MessageDigest
                .getInstance("SHA-256")
                .digest(url.toByteArray(Charsets.UTF_8))
                .joinToString("") { "%02x".format(it) }
        // For a/Song.MP3?x=1 this gives mp3; a last segment without a dot gives an empty string,
        // which fails EXTENSION, so no suffix is added.
        val extension =
            url
                .substringBefore('?')
                .substringAfterLast('/')
                .substringAfterLast('.', "")
                .lowercase()
        return digest + if (EXTENSION.matches(extension)) ".$extension" else ""
    }

    private companion object {
        const val LIMIT_BYTES: Int = 4 * 1024 * 1024

        const val TIMEOUT_MILLIS: Int = 15_000

        const val BUFFER_BYTES: Int = 16 * 1024

        val EXTENSION = Regex("[a-z0-9]{1,5}")

        fun httpsStream(url: URI): InputStream {
            val connection = url.toURL().openConnection() as HttpURLConnection
            connection.connectTimeout = TIMEOUT_MILLIS
            connection.readTimeout = TIMEOUT_MILLIS
            connection.instanceFollowRedirects = true
            val status =
                try {
                    connection.responseCode
                } catch (cause: IOException) {
                    connection.disconnect()
                    throw cause
                }
            if (status != HttpURLConnection.HTTP_OK) {
                connection.disconnect()
                throw IOException("public_audio_status_$status")
            }
            return connection.inputStream
        }
    }
}
