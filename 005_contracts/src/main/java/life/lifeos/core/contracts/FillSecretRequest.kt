/*
 * Serializable request pairing a required secret value with optional field details that default to
 * null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
public data class FillSecretRequest(
  val fields: FillSecretRequestFields? = null,
  val value: String,
)
