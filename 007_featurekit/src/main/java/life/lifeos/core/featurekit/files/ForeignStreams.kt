package life.lifeos.core.featurekit.files

import android.content.ContentResolver

/**
 * Decides whether a stream offered by another app may be opened.
 */
object ForeignStreams {
    /**
     * The refusal this scheme and authority earn, or `null` when the stream may be opened.
     * Only `content` schemes with an authority pass; [ownsAuthority] refuses the app's own providers.
     * A userinfo prefix is not the provider: the part after the last '@' decides.
     */
    fun refusal(
        scheme: String?,
        authority: String?,
        ownsAuthority: (String) -> Boolean,
    ): String? {
        // Example: "user@media" gives "media"; a null authority stays null and is refused as
        // missing.
        val provider = authority?.substringAfterLast('@')
        return when {
            // Checked first, so a non-content scheme is refused even when the authority is also
            // missing.
            !scheme.equals(ContentResolver.SCHEME_CONTENT, ignoreCase = true) -> "not_content_scheme"
            provider.isNullOrEmpty() -> "missing_authority"
            ownsAuthority(provider) -> "own_provider"
            else -> null
        }
    }
}
