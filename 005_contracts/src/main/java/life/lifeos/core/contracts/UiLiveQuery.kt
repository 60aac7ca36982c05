/*
 * Serializable named live query that pairs a tool with arguments keyed by name and an optional
 * refresh value, which is null when absent.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UiLiveQuery(
  @SerialName("args")
  val `args`: Map<String, UiLiveArg>,
  @SerialName("name")
  val `name`: String,
  @SerialName("refresh")
  val refresh: Double? = null,
  @SerialName("tool")
  @Serializable(with = UiLiveQueryToolSerializer::class)
  val `tool`: UiLiveQueryTool,
)
