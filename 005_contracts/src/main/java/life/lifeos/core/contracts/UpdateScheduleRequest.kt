/*
 * Describes a schedule update as a JSON body with kotlinx.serialization, where cadence and deliver
 * go through custom serializers.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only clientRequestId has no default, so decoding fails without it; every other field defaults to
 * null when absent.
 */
@Serializable
data class UpdateScheduleRequest(
  @SerialName("agentId")
  val agentId: String? = null,
  @SerialName("cadence")
  @Serializable(with = ScheduleCadenceSerializer::class)
  val cadence: ScheduleCadence? = null,
  @SerialName("clientRequestId")
  val clientRequestId: String,
  @SerialName("deliver")
  @Serializable(with = ScheduleDeliverySerializer::class)
  val deliver: ScheduleDelivery? = null,
  @SerialName("prompt")
  val prompt: String? = null,
  @SerialName("timezone")
  val timezone: String? = null,
)
