/*
 * Optional serializable context for a fill request; all four properties are nullable and default
 * to null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
public data class FillSecretRequestFields(
  val baseUrl: String? = null,
  val email: String? = null,
  val scope: String? = null,
  val workspace: String? = null,
)
