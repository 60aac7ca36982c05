package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * The hosted reader app: its app id, client id and installation URL.
 */
@Serializable
data class RepositoryHostedReaderApp(
  val appId: String,
  val clientId: String,
  val installationUrl: String,
)
