/*
 * Serializable rating with required value and max doubles, plus a Long count that defaults to null
 * when absent.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UiRatingProps(
  @SerialName("count")
  val count: Long? = null,
  @SerialName("max")
  val max: Double,
  @SerialName("value")
  val value: Double,
)
