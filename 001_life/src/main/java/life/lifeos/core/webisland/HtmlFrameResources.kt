/*
 * Inlines site files into frame content and charges their size to budget. dataUri turns a relative
 * link into a base64 data URI, but only for image and woff2 files. css removes @import rules and
 * rewrites each url() through dataUri. text decodes a file as UTF-8 and charges its byte count.
 */
package life.lifeos.core.webisland

import java.util.Base64

internal class HtmlFrameResources(private val site: HtmlFrameSite, private val budget: HtmlFrameBudget) {

  fun dataUri(value: String, current: String): String? {
    // Inline data URIs that already have an allowed type pass through unchanged and are not
    // charged.
    if (ownData.matches(value)) return value
    val target = HtmlFramePaths.resolve(value, current) ?: return null
    val file = HtmlFramePaths.file(site, target) ?: return null
    if (!embeddable.matches(file.mime)) return null
    val encoded = "data:${file.mime};base64,${Base64.getEncoder().encodeToString(file.bytes)}"
    budget.add(encoded.length)
    return encoded
  }

  fun css(source: String, current: String): String =
    source
      .replace(imports, "")
      .replace(urls) { match ->
        val target = match.groupValues[2].trim()
        "url('${dataUri(target, current) ?: BLANK}')"
      }

  fun text(file: HtmlFrameFile): String {
    budget.add(file.bytes.size)
    return file.bytes.decodeToString()
  }

  private companion object {
    const val BLANK = "about:blank"
    val ownData = Regex("^data:(?:image/(?:png|jpeg|gif|webp|avif)|font/woff2);base64,[a-z0-9+/]+=*$", RegexOption.IGNORE_CASE)
    val embeddable = Regex("^(?:image/(?:png|jpeg|gif|webp|avif)|font/woff2)$")
    val imports = Regex("@import\\b[^;]*;?", RegexOption.IGNORE_CASE)
    val urls = Regex("url\\(\\s*(['\"]?)(.*?)\\1\\s*\\)", RegexOption.IGNORE_CASE)
  }
}
