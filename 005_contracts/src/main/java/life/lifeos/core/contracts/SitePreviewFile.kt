package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One rendered file of a [SitePreview]. */
@Serializable
data class SitePreviewFile(
    @SerialName("bytes") val bytes: Long,
    @SerialName("contentBase64") val contentBase64: String,
    @SerialName("mime") val mime: String,
    @SerialName("path") val path: String,
    @SerialName("sha256") val sha256: String,
)
