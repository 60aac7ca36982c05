/*
 * Downloads a wake model into a local file, resuming a partial file when it can, and checks the
 * whole file against the model's SHA-256 hash. Callers get the offset from resumeFrom, open a
 * WakeDownload at it, then pass that to download. Download hashes the kept bytes before appending
 * new ones, so the digest covers the entire file.
 */
package life.lifeos.core.voicemode.wake

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest

class WakeArchive(private val model: WakeModel, val file: File) {

    // A file already at full size or larger cannot be resumed, so it is removed and the download starts over.
    fun resumeFrom(): Long {
        if (file.length() >= model.bytes) file.delete()
        return file.length()
    }

    fun download(download: WakeDownload, progress: (Double) -> Unit) {
        val digest = MessageDigest.getInstance(SHA_256)
        val resumed = download.start
        // The server must start exactly where the file ends or at zero, and zero restarts the
        // download from scratch.
        if (resumed != 0L && resumed != file.length()) {
            download.body.close()
            throw IOException("model_download_range_mismatch")
        }
        if (resumed > 0) {
            FileInputStream(file).use { kept -> digested(kept, digest) }
        } else {
            file.delete()
        }

        // With a reported length, the total counts kept plus new bytes; otherwise the model's
        // declared size is used.
        val total = if (download.length > 0) resumed + download.length else model.bytes
        var done = resumed
        var reported = -1L
        download.body.use { body ->
            FileOutputStream(file, resumed > 0).use { out ->
                val buffer = ByteArray(BUFFER_BYTES)
                while (true) {
                    val read = body.read(buffer)
                    if (read < 0) break
                    out.write(buffer, 0, read)
                    digest.update(buffer, 0, read)
                    done += read
                    // Progress fires only when the whole percent changes: 512 of 1000 bytes gives
                    // 51, and further bytes stay silent until 52.
                    val percent = minOf(done * PERCENT / total, PERCENT.toLong())
                    if (percent != reported) {
                        reported = percent
                        progress(minOf(done.toDouble() / total, 1.0))
                    }
                }
            }
        }

        val actual = digest.digest().joinToString("") { "%02x".format(it) }
        // A mismatch deletes the file, so the next attempt starts fresh instead of resuming bad
        // bytes.
        if (actual != model.sha256) {
            file.delete()
            throw WakeFailure(WakeFailureReason.Model, "model_checksum_mismatch")
        }
    }

    private fun digested(kept: InputStream, digest: MessageDigest) {
        val buffer = ByteArray(BUFFER_BYTES)
        while (true) {
            val read = kept.read(buffer)
            if (read < 0) return
            digest.update(buffer, 0, read)
        }
    }

    private companion object {
        const val SHA_256 = "SHA-256"
        const val BUFFER_BYTES = 64 * 1024
        const val PERCENT = 100
    }
}
