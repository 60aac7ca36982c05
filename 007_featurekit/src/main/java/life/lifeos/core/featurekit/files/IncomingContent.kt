package life.lifeos.core.featurekit.files

import java.io.InputStream
import life.lifeos.core.featurekit.platform.readBounded
import life.lifeos.core.network.ImageUploadLimits

/**
 * Content handed to the app from outside (a pick, a paste, a share): its name and type when
 * known, and a way to open its bytes; [open] gives null when the source is gone.
 */
class IncomingContent(
    val displayName: String?,
    val mime: String?,
    val open: () -> InputStream?,
)

/**
 * The content's bytes, read up to just past the image source limit so an oversized pick shows
 * as larger than allowed; null when the content cannot be opened.
 */
fun IncomingContent.readBounded(): ByteArray? =
    open()?.use { it.readBounded(ImageUploadLimits.source.maxBytes) }
