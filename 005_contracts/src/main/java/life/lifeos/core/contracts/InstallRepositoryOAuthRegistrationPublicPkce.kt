/*
 * Holds the fields of the InstallRepositoryOAuthRegistration variant that
 * InstallRepositoryOAuthRegistrationSerializer selects when the profile value is public_pkce.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The nullable fields default to null, so decoding accepts JSON that omits them. clientId,
 * clientRequestId, origin and provider have no default and must be present.
 */
@Serializable
data class InstallRepositoryOAuthRegistrationPublicPkce(
  @SerialName("applicationKind")
  val applicationKind: RepositoryOAuthRegistrationApplicationKind? = null,
  @SerialName("basePath")
  val basePath: String? = null,
  @SerialName("clientId")
  val clientId: String,
  @SerialName("clientRequestId")
  val clientRequestId: String,
  @SerialName("expectedGeneration")
  val expectedGeneration: Long? = null,
  @SerialName("origin")
  val origin: String,
  @SerialName("provider")
  val provider: RepositoryProvider,
) : InstallRepositoryOAuthRegistration
