/*
 * Serializable input pairing a PlatformDocumentView with a revision string under the JSON keys
 * document and revision.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PlatformConfigApplyAllPreviewInput(
    @SerialName("document")
    val document: PlatformDocumentView,
    @SerialName("revision")
    val revision: String,
)
