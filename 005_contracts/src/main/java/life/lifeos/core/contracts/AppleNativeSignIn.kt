/*
 * Serializable sign-in payload; user defaults to null, so decoded input may omit it.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
public data class AppleNativeSignIn(
    val codeChallenge: String,
    val identityToken: String,
    val rememberMe: Boolean,
    val returnTo: String,
    val user: String? = null,
)
