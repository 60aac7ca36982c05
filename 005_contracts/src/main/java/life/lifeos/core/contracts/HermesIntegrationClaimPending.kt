/*
 * Serializable state marker defaulting to selection_pending; EncodeDefault writes that default
 * even when encoders omit defaults.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class HermesIntegrationClaimPending(@EncodeDefault val state: String = "selection_pending")
