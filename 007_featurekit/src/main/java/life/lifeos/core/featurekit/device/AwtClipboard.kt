/*
 * Copies text to the AWT system clipboard, returning false and logging rather than throwing when
 * no clipboard can be reached.
 */
package life.lifeos.core.featurekit.device

import java.awt.HeadlessException
import java.awt.Toolkit
import java.awt.datatransfer.StringSelection
import life.lifeos.core.observability.Logger

class AwtClipboard(private val logger: Logger) : TextClipboard {
    override fun copy(text: String): Boolean = try {
        Toolkit.getDefaultToolkit().systemClipboard.setContents(StringSelection(text), null)
        true
    } catch (error: IllegalStateException) {
        // The system clipboard is currently unavailable.
        logger.error("clipboard_unavailable", error)
        false
    } catch (error: HeadlessException) {
        // A headless runtime gets the same event name and false result as a busy clipboard.
        logger.error("clipboard_unavailable", error)
        false
    }
}
