package life.lifeos.core.webisland

import java.util.concurrent.atomic.AtomicBoolean

/**
 * What a frame currently shows, and whether the next navigation is one that
 * a change of document or appearance expects.
 */
class HtmlFrameCefDocument(
    document: HtmlFrameDocument,
    appearance: HtmlAppearance,
) {
    @Volatile
    var document: HtmlFrameDocument = document

    /** The appearance the document is rendered under. */
    @Volatile
    var appearance: HtmlAppearance = appearance

    /**
     * Starts true, so the first navigation counts as expected.
     */
    private val expected = AtomicBoolean(true)

    /** What the view must render: the document with this appearance applied. */
    val html: String get() = appearance.applied(document.html)

    /** Whether this exact document and an equal appearance are already on screen. */
    fun shows(next: HtmlFrameDocument, look: HtmlAppearance): Boolean =
        document === next && appearance == look

    fun show(next: HtmlFrameDocument, look: HtmlAppearance) {
        document = next
        appearance = look
        // The flag is set last, after the new document and appearance are stored.
        expected.set(true)
    }

    /** Whether a navigation is expected, clearing the expectation. */
    fun takeExpected(): Boolean = expected.getAndSet(false)
}
