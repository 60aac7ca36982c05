package life.lifeos.core.webisland

/**
 * Makes a document's HTML safe to show.
 *
 * This is an allowlist: only the tags and attributes named here survive,
 * and the finished page carries a restrictive Content-Security-Policy.
 */
object DocxHtml {

  fun document(body: String): String = head + clean(body) + tail

  /** Removes dropped elements with their content, then reduces every
   * remaining tag to an allowed one with allowed attributes, or to nothing. */
  fun clean(body: String): String =
    tag.replace(dropped.replace(body, "")) { match -> cleanTag(match) }

  // Tags kept; any other tag is removed while its text stays.
  private val tags = setOf(
    "p", "h1", "h2", "h3", "h4", "h5", "h6",
    "strong", "em", "b", "i", "u", "s", "del", "ins", "sub", "sup", "small",
    "a", "img",
    "ul", "ol", "li",
    "table", "thead", "tbody", "tfoot", "tr", "td", "th", "caption", "colgroup", "col",
    "br", "hr", "blockquote", "pre", "code", "span", "div", "section",
    "dl", "dt", "dd", "figure", "figcaption",
  )

  // Attributes kept with any value; `href` and `src` are checked in [allows].
  private val textAttributes = setOf("alt", "id", "title", "colspan", "rowspan")

  private val dropped =
    Regex(
      "<(script|style|iframe|object|embed|noscript|template|svg|math|textarea|select|title)\\b[^>]*>.*?</\\1\\s*>",
      setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL),
    )

  private val tag = Regex("<(/?)([a-zA-Z][a-zA-Z0-9]*)([^>]*)>")

  private fun cleanTag(match: MatchResult): CharSequence {
    val name = match.groupValues[2].lowercase()
    if (name !in tags) return ""
    if (match.groupValues[1].isNotEmpty()) return "</$name>"
    return "<" + name + attributes(match.groupValues[3]) + ">"
  }

  private fun attributes(raw: String): String =
    attribute.findAll(raw).mapNotNull(::attributeText).joinToString("")

  private val attribute = Regex("([^\\s=/>\"']+)(?:\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s\"'>]+))?")

  private val links = listOf("https://", "http://", "mailto:", "tel:", "#")

  private fun attributeText(match: MatchResult): String? {
    val name = match.groupValues[1].lowercase()
    val value = unquoted(match.groupValues[2])
    return if (allows(name, value)) {
      " $name=\"${value.replace("\"", "&quot;")}\""
    } else {
      null
    }
  }

  private fun unquoted(value: String): String =
    if (value.length >= 2 &&
      (value.first() == '"' || value.first() == '\'') &&
      value.last() == value.first()
    ) {
      value.substring(1, value.length - 1)
    } else {
      value
    }

  private fun allows(name: String, value: String): Boolean {
    val trimmed = value.trim().lowercase()
    return when {
      name == "href" -> links.any { trimmed.startsWith(it) }
      // Inline images only; SVG is excluded because it is markup and can carry scripts.
      name == "src" ->
        trimmed.startsWith("data:image/") && !trimmed.startsWith("data:image/svg")
      name in textAttributes -> true
      else -> false
    }
  }

  /** The shown page may load nothing but inline data images and inline styles. */
  private const val policy =
    "default-src 'none'; img-src data:; style-src 'unsafe-inline'"

  private const val style = ":root{color-scheme:light}" +
    "body{margin:0;padding:1.25rem;background:Canvas;color:CanvasText;" +
    "font-family:system-ui,sans-serif;line-height:1.5;overflow-wrap:anywhere}" +
    "img{max-width:100%;height:auto}" +
    "table{border-collapse:collapse;max-width:100%}" +
    "td,th{border:1px solid GrayText;padding:.25rem .5rem;vertical-align:top}" +
    "a{color:LinkText}"

  private const val head =
    "<!doctype html><html><head>" +
      "<meta charset=\"utf-8\">" +
      "<meta http-equiv=\"Content-Security-Policy\" content=\"$policy\">" +
      "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
      "<style>$style</style>" +
      "</head><body>"

  private const val tail = "</body></html>"
}
