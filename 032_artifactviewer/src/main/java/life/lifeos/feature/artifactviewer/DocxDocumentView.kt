/*
 * Shows a DOCX artifact by converting it into an offline HTML bundle and rendering that bundle in
 * an offline HTML host. When conversion fails, or the host reports it cannot show the page, it
 * falls back to the external-document view. The first overload builds a DocxSource with the
 * remembered converter and the real frame, then hands off to the second, which holds the logic. A
 * missing converter is thrown as an OfflineHTMLException, so it takes the same logging and Failed
 * path as any IOException.
 */
package life.lifeos.feature.artifactviewer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import java.io.File
import java.io.IOException
import life.lifeos.core.artifacts.ArtifactServices
import life.lifeos.core.artifacts.ArtifactStorageError
import life.lifeos.core.artifacts.ArtifactViewing
import life.lifeos.core.designsystem.LoadingState
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.webisland.OfflineBundle
import life.lifeos.core.webisland.OfflineHTMLException
import life.lifeos.core.webisland.OfflineHTMLHost
import life.lifeos.core.webisland.rememberDocxConverter

/**
 * The DOCX document, converted and shown inside an offline HTML host. A conversion
 * failure (or no converter in this process) falls back to the external-application view.
 */
@Composable
internal fun DocxDocumentView(
    origin: ArtifactViewing,
    file: File,
    artifacts: ArtifactServices,
) {
    // Passes docxFrame as the page renderer; the other overload lets a different renderer be
    // passed in.
    DocxDocumentView(
        source = DocxSource(origin, file, converter = rememberDocxConverter(artifacts.logger)),
        artifacts = artifacts,
        page = { bundle, host -> docxFrame(bundle, host) },
    )
}

/**
 * The body with the [page] seam lifted.
 */
@Composable
internal fun DocxDocumentView(
    source: DocxSource,
    artifacts: ArtifactServices,
    page: @Composable (OfflineBundle, OfflineHTMLHost) -> Unit,
) {
    val origin = source.origin
    // Set only by the host's unavailable callback; keying on origin.id resets it for a new
    // artifact.
    var unshown by remember(origin.id) { mutableStateOf(false) }
    // Starts as Converting and restarts conversion whenever the id, file or converter changes.
    val state by produceState<DocxState>(DocxState.Converting, origin.id, source.file, source.converter) {
        value = try {
            val converter = source.converter
                ?: throw OfflineHTMLException(reason = "converter_unavailable")
            DocxState.Ready(
                artifacts.docx.bundle(
                    artifact = origin.artifact,
                    file = source.file,
                    converter = converter,
                ),
            )
        } catch (error: IOException) {
            artifacts.logger.warning(
                name = "viewer_docx_unconverted",
                fields = mapOf("artifact" to origin.id, "reason" to docxReason(error)),
            )
            // Only IOException subtypes are caught here; any other exception is not handled.
            DocxState.Failed
        }
    }

    // One host per artifact id, so its callback logs against the current origin.
    val host = remember(origin.id) {
        OfflineHTMLHost(
            logger = artifacts.logger,
            onViewUnavailable = {
                // The host cannot show the page: fall back to the external view.
                artifacts.logger.warning(
                    name = "viewer_docx_unconverted",
                    fields = mapOf("artifact" to origin.id, "reason" to "view_unavailable"),
                )
                unshown = true
            },
        )
    }

    // unshown wins even over a Ready bundle, so a host that cannot display the page still ends in
    // the external view.
    if (state is DocxState.Failed || unshown) {
        ExternalDocument(origin, artifacts)
    } else when (val ready = state) {
        is DocxState.Ready -> page(ready.bundle, host)
        else -> LoadingState(text(StringKeys.nativeArtifactsPreviewPending))
    }
}

/**
 * Turns the failure into the logged reason: an ArtifactStorageError with reason r becomes
 * "storage_r", and any other IOException becomes "io_failed".
 */
private fun docxReason(error: IOException): String = when (error) {
    is OfflineHTMLException -> error.reason
    is ArtifactStorageError -> "storage_${error.reason}"
    else -> "io_failed"
}
