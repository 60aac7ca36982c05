package life.lifeos.core.artifacts

import java.io.File
import java.io.IOException
import java.util.zip.ZipException
import java.util.zip.ZipFile

/**
 * How many slides an artifact carries, read from the file itself.
 */
object SlideCounts {

    /**
     * A pptx's slide count, read from the deck's own slide index in presentation.xml. When that
     * index lists nothing, the slide parts in the archive are counted instead. A file that is not
     * a zip, or that holds not one slide, throws rather than reading as zero.
     */
    fun pptx(file: File): Int {
        // Only ZipException is recast; other I/O failures, such as a missing file, pass through
        // unchanged.
        val count = try {
            ZipFile(file).use { zip ->
                val listed = zip.getEntry(PRESENTATION)?.let { entry ->
                    zip.getInputStream(entry).bufferedReader().use { slideId.findAll(it.readText()).count() }
                } ?: 0
                // Falls back when presentation.xml is absent or lists no sldId, counting e.g.
                // slide1.xml and slide2.xml as 2.
                if (listed > 0) listed else zip.entries().asSequence().count { slidePart.matches(it.name) }
            }
        } catch (broken: ZipException) {
            // Being a zip at all is the floor a deck has to clear to contain anything.
            throw IOException("pptx_not_an_archive", broken)
        }
        if (count == 0) {
            throw IOException("pptx_without_slides")
        }
        return count
    }

    /**
     * An html deck's slide count, read from the document itself.
     *
     * Each top-level section element is one slide; sections nested inside it are matched as
     * pairs and belong to it. Markup with text on it that stands outside every section counts as
     * a slide too. Scripts, styles and the head are stripped first, so a `</section>` spelled in
     * a string literal is not taken for a tag. The result is never below one.
     */
    fun deck(html: String): Int {
        val markup = head.replace(scriptOrStyle.replace(html, ""), "")
        var slides = 0
        var start = 0
        var depth = 0
        // Example: "<p>intro</p><section>a</section><section>b</section>" counts intro, a and b as
        // 3 slides.
        for (match in section.findAll(markup)) {
            if (match.value[1] == '/') {
                // A closing tag at depth zero has no opener and is ignored.
                if (depth != 0 && --depth == 0) {
                    slides++
                    start = match.range.last + 1
                }
            } else if (depth++ == 0) {
                if (hasText(markup.substring(start, match.range.start))) slides++
                start = match.range.start
            }
        }
        // Covers trailing text and a section left unclosed, whose start still marks its opening
        // tag.
        if (hasText(markup.substring(start))) slides++
        return maxOf(1, slides)
    }

    /**
     * Tags are dropped before the check, so "<div></div>" or bare whitespace is no slide.
     */
    private fun hasText(markup: String): Boolean = !tag.replace(markup, "").isBlank()

    private const val PRESENTATION = "ppt/presentation.xml"
    private val slideId = Regex("<p:sldId\\b")
    private val slidePart = Regex("ppt/slides/slide\\d+\\.xml")
    private val scriptOrStyle = Regex("<(script|style)\\b[^>]*>[\\s\\S]*?</\\1>", RegexOption.IGNORE_CASE)
    private val head = Regex("<head\\b[\\s\\S]*?</head>", RegexOption.IGNORE_CASE)
    private val section = Regex("</?section\\b[^>]*>", RegexOption.IGNORE_CASE)
    private val tag = Regex("<[^>]*>")
}
