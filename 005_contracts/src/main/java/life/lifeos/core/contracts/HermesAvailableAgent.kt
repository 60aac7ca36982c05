/*
 * Serializable agent record; name, slug, reach and the root flag have no defaults, so decoding
 * fails if any is absent.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault keeps description and linkId in the output even when unset, so they appear as
 * explicit nulls.
 */
@Serializable
data class HermesAvailableAgent(
  @SerialName("description") @EncodeDefault val description: String? = null,
  @SerialName("linkId") @EncodeDefault val linkId: String? = null,
  @SerialName("name") val name: String,
  @SerialName("reach") val reach: HermesAvailableAgentReach,
  @SerialName("root") val root: Boolean,
  @SerialName("slug") val slug: String,
)
