package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Scope bundles per access level: read only, read + send, and read + send + manage.
 */
@Serializable
data class LifeosClientOAuthScopeSets(
  val read: List<String>,
  val read_send: List<String>,
  val read_send_manage: List<String>,
)
