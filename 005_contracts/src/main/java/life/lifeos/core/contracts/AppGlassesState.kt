/*
 * Models one glasses state report for kotlinx.serialization, with each property bound to an
 * explicit wire key.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only event lacks a default, so decoding fails without it; absent optional keys decode as null.
 */
@Serializable
data class AppGlassesState(
  @SerialName("camera")
  val camera: String? = null,
  @SerialName("detail")
  val detail: String? = null,
  @SerialName("device")
  val device: String? = null,
  @SerialName("display")
  val display: Boolean? = null,
  @SerialName("event")
  @Serializable(with = AppGlassesStateEventSerializer::class)
  val event: AppGlassesStateEvent,
  @SerialName("failure")
  val failure: String? = null,
  @SerialName("registration")
  val registration: String? = null,
  @SerialName("simulated")
  val simulated: Boolean? = null,
)
