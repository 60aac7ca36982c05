/*
 * Serializable request data whose fields are all optional and default to null when absent.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * State values stay as untyped JsonElement trees, so any JSON shape decodes.
 */
@Serializable
data class UiLiveRequest(
  val clientRequestId: String? = null,
  val run: List<String>? = null,
  val state: Map<String, JsonElement>? = null,
  val timeZone: String? = null,
)
