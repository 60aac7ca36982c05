package life.lifeos.core.webisland

/** Intended outcome for one interaction with the local HTML Frame document. */
sealed interface HtmlFrameNavigation {
    data class Page(val path: String) : HtmlFrameNavigation
    data class External(val link: ExternalLink) : HtmlFrameNavigation
    /**
     * The interaction opens neither a page nor an external link.
     */
    data object Block : HtmlFrameNavigation
}
