package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Result of building a preview for an artifact: the rendered [files] together with the
 * [sourceSha256] of the source it was built from.
 */
@Serializable
data class SitePreview(
    @SerialName("artifactId") val artifactId: String,
    @SerialName("files") val files: List<SitePreviewFile>,
    @SerialName("sourceSha256") val sourceSha256: String,
)
