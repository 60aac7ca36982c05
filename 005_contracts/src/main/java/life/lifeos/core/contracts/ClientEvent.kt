/*
 * Describes a client-reported event as a kotlinx-serializable record, where each property maps to
 * the JSON key named in its SerialName, and platform, reason and type are encoded through their
 * own custom serializers.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * appBuild, appVersion, platform and type have no default, so decoding fails when any of them is
 * absent, while every other field falls back to null.
 */
@Serializable
data class ClientEvent(
  @SerialName("appBuild")
  val appBuild: String,
  @SerialName("appVersion")
  val appVersion: String,
  @SerialName("browser")
  val browser: String? = null,
  @SerialName("code")
  val code: Double? = null,
  @SerialName("error")
  val error: ClientEventError? = null,
  @SerialName("httpStatus")
  val httpStatus: Double? = null,
  @SerialName("isSecureContext")
  val isSecureContext: Boolean? = null,
  @SerialName("message")
  val message: String? = null,
  @SerialName("platform")
  @Serializable(with = ClientEventPlatformSerializer::class)
  val platform: ClientEventPlatform,
  @SerialName("reason")
  @Serializable(with = ClientGeolocationFailureReasonSerializer::class)
  val reason: ClientGeolocationFailureReason? = null,
  @SerialName("requestId")
  val requestId: String? = null,
  @SerialName("route")
  val route: String? = null,
  @SerialName("type")
  @Serializable(with = ClientEventTypeSerializer::class)
  val type: ClientEventType
)
