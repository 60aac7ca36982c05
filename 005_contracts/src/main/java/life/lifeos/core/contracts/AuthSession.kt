/*
 * Serializable session payload: an access token, its user, and an optional created flag.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class AuthSession(
  val accessToken: String,
  val created: Boolean? = null,
  val user: AuthUser,
)
