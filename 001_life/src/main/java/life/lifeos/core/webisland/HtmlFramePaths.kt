/*
 * Maps a link written in a bundled page to a key of the site's file map, or rejects it. resolve
 * percent-encodes the current page path onto a fixed root and lets URI resolution collapse dots
 * and slashes. It then checks that the result is still under that root and decodes it back. file
 * looks that key up after dropping any fragment.
 */
package life.lifeos.core.webisland

import java.net.URI
import java.net.URISyntaxException
import java.net.URLDecoder
import java.net.URLEncoder

internal object HtmlFramePaths {
  private const val ROOT = "https://lifeos-preview.invalid/site/"
  private const val UTF_8 = "UTF-8"
  private val scheme = Regex("^[a-z][a-z0-9+.-]*:", RegexOption.IGNORE_CASE)

  /** Resolves a relative link against the current page; returns null for anything that leaves the site. */
  fun resolve(value: String, current: String): String? {
    val href = value.trim()
    if (
      href.isEmpty() ||
        href.startsWith("/") ||
        scheme.containsMatchIn(href) ||
        href.any { it == '\\' || it == '\u0000' } ||
        href.substringBefore('#').contains('?')
    ) return null
    // Encoding each segment keeps spaces or other unusual characters in the current path from
    // breaking URI parsing.
    val base =
      ROOT +
        current.substringBefore('#').split('/').joinToString("/") {
          URLEncoder.encode(it, UTF_8).replace("+", "%20")
        }
    val resolved =
      try {
        URI(base).resolve(URI(href.replace(" ", "%20")))
      } catch (_: URISyntaxException) {
        return null
      } catch (_: IllegalArgumentException) {
        return null
      }
    if (!resolved.toString().startsWith(ROOT) || resolved.rawQuery != null) return null
    // Escaping '+' first keeps a literal plus from decoding to a space.
    val path = URLDecoder.decode(resolved.rawPath.removePrefix("/site/").replace("+", "%2B"), UTF_8)
    if (path.any { it == '\\' || it == '\u0000' } || path.split('/').contains("..")) return null
    // A directory link such as 'docs/' becomes 'docs/index.html'.
    val file = if (path.isEmpty() || path.endsWith("/")) path + HtmlFrameSite.INDEX else path
    return file + resolved.rawFragment?.let { "#$it" }.orEmpty()
  }

  fun file(site: HtmlFrameSite, path: String): HtmlFrameFile? = site.files[path.substringBefore('#')]
}
