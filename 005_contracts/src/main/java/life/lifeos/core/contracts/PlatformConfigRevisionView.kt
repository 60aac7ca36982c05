package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * Historical revision of one typed platform-configuration document.
 *
 * Captures the platform document together with its audit metadata.
 */
@Serializable
data class PlatformConfigRevisionView(
    val createdAt: String,
    @EncodeDefault val createdBy: String? = null,
    val document: PlatformDocumentView,
    @EncodeDefault val restoredFrom: String? = null,
    val revision: String,
    val sha256: String,
)
