/*
 * Turns artifact presentation requests into desktop actions: saving files through a chooser,
 * opening files with the system's default handler and putting images on the clipboard. Each action
 * runs in the supplied coroutine scope, and file and OS calls move to the IO dispatcher. Results
 * and failures go back through the presenter as notices, unhandled reports or log entries. A
 * calendar day falls back to export when nothing opens its file. Share, ShareLink and Gallery
 * items are refused.
 */
package life.lifeos.core.artifacts

import androidx.compose.ui.graphics.toAwtImage

import java.awt.Toolkit
import java.io.IOException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import life.lifeos.core.designsystem.ImageDecoding
import life.lifeos.core.designsystem.image
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.webisland.SystemLinks

/** Desktop handling of artifact actions: opening files, exporting them and copying images. */
internal class DesktopArtifactSystem(
    private val presenter: ArtifactPresenter,
    private val scope: CoroutineScope,
) : ArtifactSystem {
    override fun present(item: ArtifactPresentationItem) {
        when (item) {
            is ArtifactPresentationItem.Export -> export(item.files)
            is ArtifactPresentationItem.CalendarDay -> openCalendarFile(item)
            is ArtifactPresentationItem.CalendarInsert -> export(item.files)
            is ArtifactPresentationItem.CopyImage -> copyImage(item)
            is ArtifactPresentationItem.ExternalView -> openExternally(item)
            is ArtifactPresentationItem.Share,
            is ArtifactPresentationItem.ShareLink,
            is ArtifactPresentationItem.Gallery,
                -> {
                // Unsupported kinds produce two calls: an unhandled report carrying the item and
                // error, then a refused notice using the no-app string.
                presenter.reportUnhandled(item, UnsupportedOperationException("artifact_action_unsupported"))
                presenter.report(ArtifactNotice.Refused(StringKeys.nativeArtifactsNoApp))
            }
        }
    }

    private fun export(files: List<ArtifactFile>) {
        // A null from choose means nothing is written and only an info log entry is made;
        // otherwise the chosen destination is passed to DesktopFileExport.write inside a device
        // ExportJob.
        DesktopFileExport.choose(files)?.let { active ->
            scope.write(presenter, ExportJob(ExportTarget.Device, files)) { DesktopFileExport.write(it, active) }
        } ?: presenter.logger.info("artifact_export_cancelled", emptyMap())
    }

    private fun openCalendarFile(item: ArtifactPresentationItem.CalendarDay) {
        scope.launch {
            val opened = withContext(Dispatchers.IO) { SystemLinks.openFile(item.file.file) }
            // On a false result, the file name is logged and the calendar files go through the
            // same export chooser as CalendarInsert.
            if (opened) return@launch
            presenter.logger.info("artifact_calendar_unhandled", mapOf("file" to item.file.name))
            export(item.files)
        }
    }

    private fun openExternally(item: ArtifactPresentationItem.ExternalView) {
        scope.launch {
            val opened = withContext(Dispatchers.IO) { SystemLinks.openFile(item.file.file) }
            if (opened) return@launch
            // Unlike calendar days, there is no export fallback here; a false result becomes an
            // IOException handed to unopened.
            presenter.unopened(item, IOException("artifact_open_unhandled"))
        }
    }

    private fun copyImage(item: ArtifactPresentationItem.CopyImage) {
        scope.launch {
            try {
                val image = withContext(Dispatchers.IO) {
                    // Reading and decoding happen on IO; the clipboard update below runs back on
                    // the scope's dispatcher.
                    ImageDecoding.image(item.file.file.readBytes(), null).toAwtImage()
                }
                Toolkit.getDefaultToolkit().systemClipboard.setContents(ImageSelection(image), null)
                presenter.report(ArtifactNotice.Done(StringKeys.nativeArtifactsImageCopied))
            } catch (error: IOException) {
                presenter.reportUnhandled(item, error)
                presenter.report(ArtifactNotice.Refused(StringKeys.nativeArtifactsFileFailed))
            } catch (error: IllegalStateException) {
                presenter.reportUnhandled(item, error)
                presenter.report(ArtifactNotice.Refused(StringKeys.nativeArtifactsFileFailed))
            }
        }
    }
}
