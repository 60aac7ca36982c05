/*
 * Holds one OAuth client configuration as a kotlinx serializable record, covering authorization,
 * token and revocation endpoints, issuer, PKCE, scope handling and token request settings, with
 * nested types for granted scopes, scope sets and separator.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys in the serialized form match the property names. Properties without defaults must be
 * present when decoding, and absent optional ones become null. EncodeDefault makes the encoder
 * write client even when it holds its default "lifeos", while omitting the null defaults depends
 * on the format's encodeDefaults setting.
 */
@Serializable
data class LifeosClientOAuth(
    @SerialName("authorizationEndpoint")
    val authorizationEndpoint: String,
    @SerialName("authorizeParams")
    val authorizeParams: Map<String, String>,
    @SerialName("client")
    @EncodeDefault
    val client: String = "lifeos",
    @SerialName("grantedScopes")
    val grantedScopes: LifeosClientOAuthGrantedScopes,
    @SerialName("issuer")
    val issuer: String,
    @SerialName("ownClientScopes")
    val ownClientScopes: Map<String, String>? = null,
    @SerialName("pkce")
    val pkce: Boolean,
    @SerialName("portalAuthorization")
    val portalAuthorization: Boolean? = null,
    @SerialName("provider")
    val provider: LifeosOAuthProvider,
    @SerialName("returnParams")
    val returnParams: List<String>? = null,
    @SerialName("revocationEndpoint")
    val revocationEndpoint: String? = null,
    @SerialName("scopeParam")
    val scopeParam: Boolean? = null,
    @SerialName("scopeSeparator")
    val scopeSeparator: LifeosClientOAuthScopeSeparator,
    @SerialName("scopeSets")
    val scopeSets: LifeosClientOAuthScopeSets,
    @SerialName("tokenEndpoint")
    val tokenEndpoint: String,
    @SerialName("tokenRequest")
    val tokenRequest: LifeosClientOAuthTokenRequest
)
