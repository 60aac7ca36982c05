/*
 * Holds a granted flag and its client request id for JSON serialization.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Neither field has a default, so decoding fails if either is missing.
 */
@Serializable
data class OnboardingConsent(
  @SerialName("clientRequestId") val clientRequestId: String,
  @SerialName("granted") val granted: Boolean,
)
