package life.lifeos.desktop.voice

import java.io.IOException
import java.io.InputStream
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration

import life.lifeos.core.voicemode.wake.WakeDownload
import life.lifeos.core.voicemode.wake.WakeDownloads

/**
 * The wake-model transport over [HttpClient]: resumable by byte range, and correct
 * about status — a `200` to a ranged request means the origin ignored the range and
 * is sending the whole file, so the download starts again from byte zero rather than
 * being appended.
 */
class HttpWakeDownloads : WakeDownloads {
    /**
     * NORMAL follows every redirect except one from HTTPS down to HTTP.
     */
    private val client =
        HttpClient.newBuilder()
            .followRedirects(HttpClient.Redirect.NORMAL)
            .connectTimeout(TIMEOUT)
            .build()

    override fun open(url: URI, offset: Long): WakeDownload {
        // Range is sent only when resuming: offset 1 000 sends bytes=1000-, while offset 0 asks
        // for the whole file.
        val request =
            HttpRequest.newBuilder(url).timeout(TIMEOUT).GET().also { builder ->
                if (offset > 0) builder.header("Range", "bytes=$offset-")
            }.build()
        val response =
            try {
                client.send(request, HttpResponse.BodyHandlers.ofInputStream())
            } catch (interrupted: InterruptedException) {
                // Restores the interrupt flag, then reports through the same IOException path as
                // other download failures.
                Thread.currentThread().interrupt()
                throw IOException("model_download_interrupted", interrupted)
            }
        val start =
            when (response.statusCode()) {
                OK -> 0L
                PARTIAL -> offset
                else -> {
                    // Closed to free the connection. Every other status, 416 included, fails the
                    // download.
                    response.body().close()
                    throw IOException("model_download_status_${response.statusCode()}")
                }
            }
        // An absent header reads as 0. On a 206 it counts the remaining bytes, not the whole file.
        val length = response.headers().firstValueAsLong("Content-Length").orElse(0L)
        return WakeDownload(start = start, length = length, body = response.body())
    }

    private companion object {
        const val OK = 200
        const val PARTIAL = 206
        val TIMEOUT = Duration.ofSeconds(30L)
    }
}
