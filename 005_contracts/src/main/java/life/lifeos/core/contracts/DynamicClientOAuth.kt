package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * OAuth metadata for a dynamically registered client.
 *
 * `client` defaults to `"dynamic"` and is always encoded.
 *
 * ```kotlin
 * val oauth = DynamicClientOAuth(
 *   authorizationEndpoint = "https://auth.example/authorize",
 *   issuer = "https://auth.example",
 *   registrationEndpoint = "https://auth.example/register",
 *   resource = "https://app.example",
 *   scopes = listOf("mcp:tools"),
 *   tokenEndpoint = "https://auth.example/token",
 * )
 * ```
 */
@Serializable
public data class DynamicClientOAuth(
  val authorizationEndpoint: String,
  @EncodeDefault
  val client: String = "dynamic",
  val issuer: String,
  val registrationEndpoint: String,
  val resource: String,
  val revocationEndpoint: String? = null,
  val scopes: List<String>,
  val tokenEndpoint: String,
)
