/*
 * Maps an OAuth refusal code to a message key plus a flag marking the email-alias case, and
 * unknown or null codes give a null key. brand turns Google or Apple into a display name and any
 * other provider, or null, into null.
 */
package life.lifeos.feature.login.rules

import life.lifeos.core.contracts.OAuthProvider
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

data class ProviderRefusal(
    val key: StringKey?,
    val aliasEmail: Boolean,
) {
    companion object {
        const val EMAIL_ALIAS_CODE = "provider_email_alias"
        const val ALIAS_DOMAIN = "privaterelay.appleid.com"

        fun of(code: String?): ProviderRefusal = when (code) {
            "oauth_expired" -> ProviderRefusal(StringKeys.authOauthExpired, aliasEmail = false)
            EMAIL_ALIAS_CODE -> ProviderRefusal(StringKeys.errorsProviderEmailAlias, aliasEmail = true)
            "access_denied" -> ProviderRefusal(StringKeys.authOauthCancelled, aliasEmail = false)
            else -> ProviderRefusal(null, aliasEmail = false)
        }

        fun brand(provider: OAuthProvider?): String? = when (provider) {
            OAuthProvider.Google -> "Google"
            OAuthProvider.Apple -> "Apple"
            else -> null
        }
    }
}
