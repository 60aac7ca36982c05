/*
 * Serializable capability request id; schemaVersion is always written to output, even at its
 * default of 1.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
public data class CapabilityRequestSnapshot(
  val requestId: String,
  @EncodeDefault val schemaVersion: Long = 1L,
)
