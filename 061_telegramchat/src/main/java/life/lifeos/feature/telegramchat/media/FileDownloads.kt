package life.lifeos.feature.telegramchat.media

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.StateFlow

import life.lifeos.core.artifacts.ArtifactFile
import life.lifeos.core.artifacts.ArtifactServices
import life.lifeos.core.artifacts.ArtifactStorageError
import life.lifeos.core.artifacts.GeneratedFile
import life.lifeos.core.artifacts.PathStream
import life.lifeos.core.contracts.TelegramMedia
import life.lifeos.core.contracts.TelegramMediaRef
import life.lifeos.core.contracts.TelegramMediaStream
import life.lifeos.core.featurekit.files.MimeTypes
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.HTTPResponse
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.TelegramAccountClient
import life.lifeos.core.telegram.TelegramMediaKey
import life.lifeos.feature.telegramchat.logic.MediaFileName
import life.lifeos.feature.telegramchat.logic.MediaReach

/**
 * Downloads a message attachment and saves it where the user can open it. The
 * bytes are fetched through the Telegram account's media API; storage is left to
 * the shared artifact services. The file is named from the media and the
 * message it belongs to.
 */
class FileDownloads(
    private val account: TelegramAccountClient,
    private val artifacts: ArtifactServices,
    val logger: Logger,
    private val scope: () -> String = { account.fileScope },
) {
    /**
     * Progress of in-flight ranged downloads, keyed by the file's scoped
     * [MediaStreams.id].
     */
    val progress: StateFlow<Map<String, Double>> get() = artifacts.ranged.progress

    /** Raw bytes of the referenced media, or null when they cannot be downloaded. */
    suspend fun fetch(ref: TelegramMediaRef?): ByteArray? = download(ref)?.body

    // Chooses a whole, ranged or refused fetch from reach and never returns null.
    internal suspend fun file(
        media: TelegramMedia,
        origin: MediaOrigin,
        reach: MediaReach,
    ): FetchedFile = when (reach) {
        is MediaReach.Whole -> whole(media, origin.messageId)
        is MediaReach.Ranged -> ranged(media, origin, reach.stream)
        MediaReach.None -> FetchedFile.Refused(StringKeys.nativeTelegramMediaSaveFailed).also {
            logger.warning("telegram_file_download_failed", mapOf("reason" to "not_reachable"))
        }
    }

    /** Downloads the whole file into memory and saves it as a generated download. */
    private suspend fun whole(media: TelegramMedia, messageId: Long): FetchedFile {
        val response = download(media.file) ?: return FetchedFile.Refused(StringKeys.nativeTelegramMediaSaveFailed)
        // The mime type comes from the media if it is non-blank, then from the response header
        // without its parameters ("image/png; charset=x" becomes "image/png"), and finally falls
        // back to GENERIC.
        val mime = media.mime?.takeIf { it.isNotBlank() }
            ?: response.header("content-type")?.substringBefore(';')?.trim().orEmpty()
                .ifEmpty { GENERIC }
        val generated = GeneratedFile(
            name = MediaFileName.of(media, messageId, MimeTypes.extensionOf(mime)),
            mime = mime,
            bytes = response.body,
        )
        // The storage write runs on Dispatchers.IO, and a storage error becomes a refusal in
        // stored. An ApiError from the fetch has already been turned into a null return by
        // download.
        return stored { ArtifactFile(withContext(Dispatchers.IO) { artifacts.downloads.generated(generated, scope()) }, generated.mime, generated.name) }
    }

    /**
     * Pulls the file in ranges into the shared ranged staging under the scoped
     * [MediaStreams.id]. The opaque stream key is resolved to the media path; the
     * name carries the extension derived from the mime type.
     */
    private suspend fun ranged(
        media: TelegramMedia,
        origin: MediaOrigin,
        stream: TelegramMediaStream,
    ): FetchedFile {
        // An invalid key is refused before any network or storage call.
        val key = TelegramMediaKey.parse(stream.key)
        if (key == null) {
            logger.warning("telegram_file_download_failed", mapOf("reason" to "stream_key_invalid"))
            return FetchedFile.Refused(StringKeys.nativeTelegramMediaSaveFailed)
        }
        // The ranged path has no response header, so the stream's own mime type is the fallback.
        val mime = media.mime?.takeIf { it.isNotBlank() } ?: stream.mime
        val name = MediaFileName.of(media, origin.messageId, MimeTypes.extensionOf(mime))
        // This id is built from the scope, the key and origin.revision, and progress reports this
        // transfer under it.
        val id = MediaStreams.id(scope(), key, origin.revision)
        // stored catches only ArtifactStorageError, so ApiError and IOException from the ranged
        // transfer reach these handlers and become an interrupted-transfer refusal rather than a
        // save failure.
        return try {
            stored { ArtifactFile(artifacts.ranged.file(PathStream(id, account.media.path(key), stream.bytes), name), mime, name) }
        } catch (_: ApiError) {
            FetchedFile.Refused(StringKeys.telegramTransferInterrupted)
        } catch (_: IOException) {
            FetchedFile.Refused(StringKeys.telegramTransferInterrupted)
        }
    }

    /**
     * Runs [write] and hands the stored file on as ready. A storage failure is
     * logged and turned into a refusal.
     */
    private suspend fun stored(write: suspend () -> ArtifactFile): FetchedFile {
        val file = try {
            write()
        } catch (error: ArtifactStorageError) {
            logger.warning("telegram_file_store_failed", mapOf("reason" to error.reason))
            return FetchedFile.Refused(StringKeys.nativeArtifactsStorageFailed)
        }
        return FetchedFile.Ready(file)
    }

    // A null ref or an unparseable key returns null without logging. Only an ApiError is logged,
    // and any other exception propagates to the caller.
    private suspend fun download(ref: TelegramMediaRef?): HTTPResponse? {
        ref ?: return null
        val key = TelegramMediaKey.parse(ref.key) ?: return null
        return try {
            account.media.bytes(key)
        } catch (error: ApiError) {
            logger.warning("telegram_file_download_failed", mapOf("reason" to error.logReason))
            null
        }
    }

    private companion object {
        const val GENERIC = "application/octet-stream"
    }
}
