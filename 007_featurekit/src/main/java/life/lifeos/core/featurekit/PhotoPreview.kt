package life.lifeos.core.featurekit

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.produceState
import androidx.compose.ui.graphics.ImageBitmap

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import life.lifeos.core.designsystem.ImageDecoding
import life.lifeos.core.designsystem.image

/**
 * Decodes [bytes] on [Dispatchers.Default]. `null` until decoding finishes, or when [bytes] is null or undecodable.
 */
@Composable
fun rememberDecodedBitmap(bytes: ByteArray?): State<ImageBitmap?> = produceState<ImageBitmap?>(null, bytes) {
  // Decoding runs off the composition thread; a null input gives null without dispatching.
  value = if (bytes != null) withContext(Dispatchers.Default) { decodedOrNull(bytes) } else null
}

/** Decodes [source], tolerating undecodable bytes by returning null. */
private fun decodedOrNull(source: ByteArray): ImageBitmap? =
  try {
    ImageDecoding.image(source, null)
  } catch (_: IOException) {
    // Only IOException is mapped to null; any other decoding exception still propagates.
    null
  }
