package life.lifeos.core.featurekit.device

/** Copies text to the system clipboard. */
interface TextClipboard {

    /**
     * Places [text] on the clipboard. Returns false when the clipboard is
     * not reachable.
     */
    fun copy(text: String): Boolean
}
