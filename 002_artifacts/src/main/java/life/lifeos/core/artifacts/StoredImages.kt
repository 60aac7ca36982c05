package life.lifeos.core.artifacts

import androidx.compose.ui.graphics.ImageBitmap
import java.io.IOException
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import life.lifeos.core.designsystem.ImageDecoding
import life.lifeos.core.designsystem.image
import life.lifeos.core.observability.Logger

/**
 * Disk-backed image and facts caches for artifacts, stored through [ArtifactDownloads].
 */
internal class StoredImages(
  private val downloads: ArtifactDownloads,
  private val logger: Logger,
) {
  /** A cached image, or null when there is no entry or decoding fails. */
  fun image(key: ArtifactCacheKey?, maxPixel: Int): ImageBitmap? {
    // A null key and a missing entry both return null without logging; only an unreadable entry is
    // logged.
    val stored = key?.let(downloads::stored) ?: return null
    return try {
      ImageDecoding.image(stored, maxPixel)
    } catch (failure: IOException) {
      logger.warning("artifact_image_cache_unreadable", mapOf("file" to key.relativePath))
      null
    }
  }

  /** Parsed facts, or null when there is no entry or the entry no longer parses. */
  fun <Facts> facts(key: ArtifactCacheKey?, serializer: KSerializer<Facts>): Facts? {
    val stored = key?.let(downloads::stored) ?: return null
    // SerializationException extends IllegalArgumentException, so malformed JSON or a missing
    // required field is caught and treated as no entry.
    return try {
      codec.decodeFromString(serializer, stored.decodeToString())
    } catch (failure: IllegalArgumentException) {
      logger.warning("artifact_facts_cache_unreadable", mapOf("file" to key.relativePath))
      null
    }
  }

  fun storeImage(image: ImageBitmap, key: ArtifactCacheKey?) {
    write(key) { image.encodeJpeg(QUALITY) }
  }

  fun <Facts> storeFacts(facts: Facts, key: ArtifactCacheKey?, serializer: KSerializer<Facts>) {
    write(key) { codec.encodeToString(serializer, facts).encodeToByteArray() }
  }

  /**
   * The bytes lambda runs only after the null-key check, so nothing is encoded without a key;
   * store failures are logged, never thrown.
   */
  private fun write(key: ArtifactCacheKey?, bytes: () -> ByteArray) {
    key ?: return
    try {
      downloads.store(bytes(), key)
    } catch (failure: IOException) {
      logger.warning(
        "artifact_image_cache_failed",
        mapOf("file" to key.relativePath, "reason" to failure.javaClass.simpleName),
      )
    }
  }

  private companion object {
    // JPEG quality for cached images.
    const val QUALITY = 80

    /**
     * Ignoring unknown keys lets entries that carry extra fields still parse.
     */
    val codec = Json { ignoreUnknownKeys = true }
  }
}
