/*
 * Bundles a PlatformDocumentView with five plain values into one input, which
 * kotlinx.serialization reads from and writes to the keys given in each SerialName.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property is required and non-null; expectedOverrideCount is a Double, so fractional JSON
 * numbers are accepted.
 */
@Serializable
data class PlatformConfigApplyAllInput(
  @SerialName("clientRequestId")
  val clientRequestId: String,
  @SerialName("document")
  val document: PlatformDocumentView,
  @SerialName("documentSha256")
  val documentSha256: String,
  @SerialName("expectedOverrideCount")
  val expectedOverrideCount: Double,
  @SerialName("overrideFingerprint")
  val overrideFingerprint: String,
  @SerialName("revision")
  val revision: String
)
