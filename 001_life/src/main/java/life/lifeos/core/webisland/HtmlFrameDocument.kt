/*
 * Holds a frame's main HTML plus extra pages keyed by a string.
 */
package life.lifeos.core.webisland

class HtmlFrameDocument(
    val html: String,
    val pages: Map<String, String>
)
