package life.lifeos.core.webisland

import kotlin.text.Regex
import kotlin.text.RegexOption

/**
 * Переписывает HTML-ответ эйленда так, чтобы WebView лэйаутил страницу на заданной ширине:
 * убирает существующие viewport-meta и вставляет свой сразу после `<head>`, иначе после
 * `<!doctype>`, иначе в начало документа.
 */
public object WideViewport {

    public fun widen(html: String, width: Int): String {
        val tag = """<meta name="viewport" content="width=$width">"""
        // Removing every matching viewport meta first leaves the inserted tag as the only one.
        val stripped = viewport.replace(html, "")
        val anchor = head.find(stripped) ?: doctype.find(stripped)
        // For "<html><head>…", the head tag ends at index 11, so the tag goes in at 12. With no
        // anchor, it goes at 0.
        val at = anchor?.range?.last?.plus(1) ?: 0
        return stripped.substring(0, at) + tag + stripped.substring(at)
    }

    private val viewport =
        Regex("""<meta\b[^>]*\bname\s*=\s*["']?viewport\b[^>]*>""", RegexOption.IGNORE_CASE)

    private val head =
        Regex("""<head\b[^>]*>""", RegexOption.IGNORE_CASE)

    private val doctype =
        Regex("""<!doctype\b[^>]*>""", RegexOption.IGNORE_CASE)
}
