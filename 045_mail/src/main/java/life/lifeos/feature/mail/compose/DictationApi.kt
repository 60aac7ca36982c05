/*
 * Wraps an ApiClient with two voice endpoints: a GET that decodes the engine's VoiceCapability,
 * and a POST that uploads one recording as a multipart form and decodes a
 * VoiceTranscriptionResult. transcribe reads the file on the injected dispatcher (IO unless
 * another is passed), then builds the form and sends through the client. Neither method needs the
 * other to run first.
 */
package life.lifeos.feature.mail.compose

import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import life.lifeos.core.contracts.VoiceCapability
import life.lifeos.core.contracts.VoiceTranscriptionResult
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.MultipartForm
import life.lifeos.core.network.OkHttpTransport
import life.lifeos.core.network.RequestBody

/**
 * The mail module's dictation wire: capability discovery + transcription.
 */
class DictationApi(
    private val client: ApiClient,
    private val io: CoroutineDispatcher = Dispatchers.IO,
) {
    /** GET /voice/capability. */
    suspend fun capability(): VoiceCapability =
        client.send(
            Endpoint(HTTPMethod.Get, "/voice/capability", VoiceCapability.serializer(), emptyList()),
        )

    /** POST /voice/transcriptions — recording in as multipart, transcription result back. */
    suspend fun transcribe(recording: File): VoiceTranscriptionResult {
        // The file is read off the caller's thread before the form is built.
        val bytes = withContext(io) { recording.readBytes() }
        // The whole recording sits in memory; if reading fails, the exception propagates and no
        // request is sent.
        val form = MultipartForm()
        // The form carries a single part named "file", with the recording's own file name and a
        // fixed audio/ogg type.
        form.addFile(
            MultipartForm.FilePart(
                "file",
                recording.name,
                "audio/ogg",
                bytes,
            ),
        )
        // Unlike capability(), this request sets OkHttpTransport.uploadDeadline as its timeout and
        // sends no extra headers.
        return client.send(
            Endpoint(
                method = HTTPMethod.Post,
                path = "/voice/transcriptions",
                decoder = VoiceTranscriptionResult.serializer(),
                body = RequestBody.Multipart(form),
                headers = emptyMap(),
                timeout = OkHttpTransport.uploadDeadline,
            ),
        )
    }
}
