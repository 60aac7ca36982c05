package life.lifeos.core.webisland

/**
 * Where a token request came from, so that pages that moved since loading can be caught.
 */
class TokenRequestSource(
    /** The guest origin claimed by the page, e.g. `https://office.example`. */
    val origin: String,
    /** True iff the request came from the document itself, not an iframe. */
    val mainFrame: Boolean,
    /** The page the web view is on right now, or null if unknown. */
    val page: String?,
)
