package life.lifeos.core.artifacts

import java.net.URI
import java.net.URISyntaxException

/**
 * A site's address: an HTTPS URL without user info, together with its host.
 */
data class SiteLink(
  val url: String,
  /** The URL's host, lowercased. */
  val domain: String,
) {
  /** Domain plus raw path, without the scheme. */
  val address: String get() = domain + (URI(url).rawPath ?: "")

  companion object {
    fun of(value: String?): SiteLink? {
      val uri = try {
        if (value == null) return null
        URI(value)
      } catch (invalid: URISyntaxException) {
        return null
      }
      // Null for relative URIs and for authorities that cannot be parsed as a server host.
      val host = uri.host ?: return null
      if (host.isEmpty()) return null
      // A missing scheme compares unequal here, so it is rejected as well.
      if (!uri.scheme.equals("https", ignoreCase = true)) return null
      if (uri.rawUserInfo != null) return null
      // The URL is kept exactly as given; only the domain is lowercased.
      return SiteLink(value, host.lowercase())
    }
  }
}
