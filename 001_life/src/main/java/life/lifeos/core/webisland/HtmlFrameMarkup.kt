/*
 * Turns one HTML page of a site into a self-contained document by rewriting its raw markup with
 * regexes in a fixed order. Stylesheet links become inline style blocks, style blocks and style
 * attributes go through HtmlFrameResources.css, images become data URIs, and anchors to site pages
 * get opaque ids. One HtmlFrameBudget is shared by every resource read for the document and is
 * also charged for the injected policy tag. The result pairs the final HTML with a map from ids to
 * site paths.
 */
package life.lifeos.core.webisland

/** HTML, CSS and URL rewriting for HTML Frame documents. */
object HtmlFrameMarkup {
    /**
     * Rewritten anchors point to this scheme, and the id after the colon is a key into the pages
     * map.
     */
    const val PAGE_SCHEME = "lifeos-page"
    /**
     * Allows only inline styles and data: images and fonts, and blocks scripts, network requests,
     * frames, forms and base changes.
     */
    const val POLICY =
        "default-src 'none'; style-src 'unsafe-inline'; img-src data:; " +
        "font-src data:; script-src 'none'; connect-src 'none'; object-src 'none'; " +
        "frame-src 'none'; form-action 'none'; base-uri 'none'"

    fun document(site: HtmlFrameSite): HtmlFrameDocument = document(site, site.index)

    fun document(site: HtmlFrameSite, current: String): HtmlFrameDocument {
        // Throws IllegalArgumentException when the path does not name a text/html file of the
        // site.
        val page = requireNotNull(HtmlFramePaths.file(site, current)?.takeIf { it.mime == "text/html" }) {
            "html_frame_page_missing"
        }
        val budget = HtmlFrameBudget()
        val resources = HtmlFrameResources(site, budget)
        val context = page.path
        var html = resources.text(page)
        html = links.replace(html) { styleLink(it.value, context, site, resources) }
        html = styles.replace(html) {
            "${it.groupValues[1]}${resources.css(it.groupValues[2], context)}${it.groupValues[3]}"
        }
        html = inlineStyles.replace(html) { inlineStyle(it, context, resources) }
        html = images.replace(html) { image(it.value, context, resources) }
        // A linked map keeps the ids p1, p2 and so on in the order their anchors appear.
        val pages = linkedMapOf<String, String>()
        html = anchors.replace(html) { anchor(it.value, context, site, pages) }
        val document = withPolicy(html)
        // Charges the budget for the length of the injected meta tag.
        budget.add(document.length - html.length)
        return HtmlFrameDocument(document, pages)
    }

    private fun styleLink(
        tag: String,
        context: String,
        site: HtmlFrameSite,
        resources: HtmlFrameResources,
    ): String {
        val relation = attribute(tag, "rel") ?: return ""
        // Drops the link unless rel has a stylesheet token in any case, so rel="preload
        // Stylesheet" is kept.
        if (relation.split(' ').none { it.equals("stylesheet", true) }) return ""
        val href = attribute(tag, "href") ?: return ""
        val path = HtmlFramePaths.resolve(href, context) ?: return ""
        val file = HtmlFramePaths.file(site, path)?.takeIf { it.mime == "text/css" } ?: return ""
        // Escaping "</" keeps the CSS text from closing the style element early.
        return "<style>${resources.css(resources.text(file), path).replace("</", "<\\/")}</style>"
    }

    private fun inlineStyle(match: MatchResult, context: String, resources: HtmlFrameResources): String {
        // Group 3 holds a double-quoted value and group 4 a single-quoted one, and the output is
        // always double-quoted.
        val value = match.groupValues[3].ifEmpty { match.groupValues[4] }
        val css = resources.css(value, context)
        return "${match.groupValues[1]}\"${css.replace("\"", "&quot;")}\""
    }

    private fun image(tag: String, context: String, resources: HtmlFrameResources): String {
        // An img without a usable src is removed. srcset is stripped so only the data URI can
        // load.
        val source = attribute(tag, "src") ?: return ""
        val data = resources.dataUri(source, context) ?: return ""
        return withAttribute(withoutAttribute(tag, "srcset"), "src", data)
    }

    private fun anchor(
        tag: String,
        context: String,
        site: HtmlFrameSite,
        pages: MutableMap<String, String>,
    ): String {
        val target = attribute(tag, "href") ?: return tag
        // Fragment and https links stay as they are, while unresolvable links and links to
        // non-HTML files lose their href.
        if (target.startsWith("#") || target.startsWith("https://", true)) return tag
        val path = HtmlFramePaths.resolve(target, context)
            ?.takeIf { HtmlFramePaths.file(site, it)?.mime == "text/html" }
            ?: return withoutAttribute(tag, "href")
        // Each anchor gets a new id even when the path repeats, so two links to one page become p1
        // and p2.
        val id = "p${pages.size + 1}"
        pages[id] = path
        return withAttribute(tag, "href", "$PAGE_SCHEME:$id")
    }

    private fun withPolicy(html: String): String {
        val meta = "<meta http-equiv=\"Content-Security-Policy\" content=\"$POLICY\">"
        // The tag goes right after the first head tag, else the html tag, else the doctype, else
        // at the very start.
        val anchor = head.find(html) ?: root.find(html) ?: doctype.find(html)
        return if (anchor != null) {
            html.substring(0, anchor.range.last + 1) + meta + html.substring(anchor.range.last + 1)
        } else {
            meta + html
        }
    }

    internal fun attribute(tag: String, name: String): String? =
        attributeOf(name).find(tag)?.let { match ->
            match.groupValues[2].ifEmpty { match.groupValues[3] }.ifEmpty { match.groupValues[4] }
        }

    private fun withoutAttribute(tag: String, name: String): String =
        tag.replace(attributeOf(name), "")

    private fun withAttribute(tag: String, name: String, value: String): String {
        val removed = withoutAttribute(tag, name)
        // The attribute is inserted right after the tag name. If no name is found, the tag comes
        // back without it.
        val open = Regex("^<[a-zA-Z0-9]+").find(removed)?.range ?: return removed
        val escaped = value.replace("\"", "&quot;")
        return removed.substring(0, open.last + 1) + " $name=\"$escaped\"" +
            removed.substring(open.last + 1)
    }

    /**
     * The leading \s means "src" does not match inside "data-src".
     */
    private fun attributeOf(name: String) =
        Regex("\\s$name\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>\"']+))", RegexOption.IGNORE_CASE)

    private val head = Regex("<head\\b[^>]*>", RegexOption.IGNORE_CASE)
    private val root = Regex("<html\\b[^>]*>", RegexOption.IGNORE_CASE)
    private val doctype = Regex("<!doctype\\b[^>]*>", RegexOption.IGNORE_CASE)
    private val links = Regex("<link\\b[^>]*>", RegexOption.IGNORE_CASE)
    private val styles = Regex(
        "(<style\\b[^>]*>)(.*?)(</style\\s*>)",
        setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL),
    )
    private val inlineStyles = Regex(
        "(\\sstyle\\s*=\\s*)(\"([^\"]*)\"|'([^']*)')",
        RegexOption.IGNORE_CASE,
    )
    private val images = Regex("<img\\b[^>]*>", RegexOption.IGNORE_CASE)
    private val anchors = Regex("<a\\b[^>]*>", RegexOption.IGNORE_CASE)
}
