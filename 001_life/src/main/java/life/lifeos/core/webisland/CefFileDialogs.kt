package life.lifeos.core.webisland

import java.awt.FileDialog
import java.awt.Frame
import java.util.Vector
import javax.swing.SwingUtilities
import org.cef.browser.CefBrowser
import org.cef.callback.CefFileDialogCallback
import org.cef.handler.CefDialogHandler

/**
 * Hands Chromium's open-file dialogs to AWT's [FileDialog].
 *
 * Any other mode, or a browser without an owning frame, is cancelled after a
 * [WebIslandNotice.FileChooserUnavailable] notice.
 */
class CefFileDialogs(
    private val notify: (WebIslandNotice) -> Unit,
) : CefDialogHandler {
    override fun onFileDialog(
        browser: CefBrowser,
        mode: CefDialogHandler.FileDialogMode?,
        title: String?,
        defaultFilePath: String?,
        acceptFilters: Vector<String>?,
        acceptExtensions: Vector<String>?,
        acceptDescriptions: Vector<String>?,
        callback: CefFileDialogCallback,
    ): Boolean {
        // FileDialog needs a Frame owner. A browser without a window ancestor, or one under a
        // non-Frame window, ends up cancelled.
        val owner = SwingUtilities.getWindowAncestor(browser.uiComponent) as? Frame

        val openable = mode == CefDialogHandler.FileDialogMode.FILE_DIALOG_OPEN ||
            mode == CefDialogHandler.FileDialogMode.FILE_DIALOG_OPEN_MULTIPLE

        if (owner == null || !openable) {
            notify(WebIslandNotice.FileChooserUnavailable)
            callback.Cancel()
            // True marks the dialog as handled. Cancelling the callback keeps Chromium from
            // waiting on an answer that never comes.
            return true
        }

        // The dialog is shown later on the AWT thread, not from this callback.
        SwingUtilities.invokeLater { choose(owner, title.orEmpty(), mode!!, callback) }
        return true
    }

    private fun choose(
        owner: Frame,
        title: String,
        mode: CefDialogHandler.FileDialogMode,
        callback: CefFileDialogCallback,
    ) {
        val dialog = FileDialog(owner, title, FileDialog.LOAD).apply {
            isMultipleMode = mode == CefDialogHandler.FileDialogMode.FILE_DIALOG_OPEN_MULTIPLE
            isVisible = true // blocks until chosen
        }
        // files is empty when the user dismisses the dialog, which then becomes a cancel.
        val chosen = dialog.files.map { it.absolutePath }
        dialog.dispose()

        if (chosen.isEmpty()) callback.Cancel() else callback.Continue(Vector(chosen))
    }
}
