/*
 * Recognises a redirect URI as the contour's OAuth callback and extracts provider, code and error
 * from its query. parse checks the scheme case-insensitively but the host and path exactly, then
 * decodes each query pair. When a name repeats, the first value wins, and absent names stay null.
 */
package life.lifeos.feature.login

import java.net.URI
import java.net.URLDecoder

import life.lifeos.core.network.Contour

internal data class OAuthCallback(
    val provider: String?,
    val code: String?,
    val error: String?,
) {
    /** Shows only the length of [code], which is a credential. */
    override fun toString(): String =
        "OAuthCallback(provider=$provider, codeLength=${code?.length}, error=$error)"

    companion object {
        /**
         * Returns null unless [uri] has the scheme, host and path of the contour's OAuth
         * callback address.
         */
        fun parse(uri: URI, contour: Contour): OAuthCallback? {
            val target = contour.oauthCallback
            if (!uri.scheme.equals(target.scheme, ignoreCase = true) ||
                uri.host != target.host ||
                uri.path != target.path
            ) {
                return null
            }

            // Splitting the raw query before decoding keeps an encoded '&' or '=' inside its
            // value, and a pair without '=', such as "code", yields an empty value.
            val parameters = (uri.rawQuery ?: "")
                .split('&')
                .filter(String::isNotEmpty)
                .map { pair -> decode(pair.substringBefore('=')) to decode(pair.substringAfter('=', "")) }

            return OAuthCallback(
                provider = parameters.firstValue("provider"),
                code = parameters.firstValue("code"),
                error = parameters.firstValue("error"),
            )
        }

        private fun decode(value: String): String = URLDecoder.decode(value, "UTF-8")

        private fun List<Pair<String, String>>.firstValue(name: String) =
            firstOrNull { it.first == name }?.second
    }
}
