package life.lifeos.feature.artifactviewer

import life.lifeos.core.artifacts.ArtifactDisplay
import life.lifeos.core.artifacts.ArtifactFactSource
import life.lifeos.core.artifacts.ArtifactMime
import life.lifeos.core.artifacts.ArtifactViewability
import life.lifeos.core.artifacts.DocxPreviews
import life.lifeos.core.artifacts.MarkdownDocument
import life.lifeos.core.artifacts.XlsxBook
import life.lifeos.core.contracts.RoomArtifact

/**
 * The surface used to show an artifact.
 */
enum class ViewerContent {
    Structural, // structured payload the room has a card for
    Payload, // structured payload, but the room has no card for it
    Image,
    Audio,
    Pdf,
    Docx,
    Text,
    Markdown,
    Table,
    Spreadsheet,
    External, // not shown in-app
    ;

    /**
     * Classifies a [RoomArtifact] into the surface that shows it.
     *
     * It defers to [ArtifactDisplay] for the structured, image and audio verdicts; everything
     * else is treated as a document.
     */
    companion object {
        /** Largest text file the viewer reads eagerly. */
        const val MAX_TEXT_BYTES: Long = 8L * 1024 * 1024

        fun of(
            artifact: RoomArtifact,
            hasNativeCard: Boolean,
        ): ViewerContent =
            // Artifacts that cannot be shown inside the app open externally.
            if (!ArtifactViewability.insideApp(artifact, hasNativeCard)) {
                External
            } else {
                when (val display = ArtifactDisplay.of(artifact)) {
                    // The same structured verdict splits on hasNativeCard: a room card if there is
                    // one, otherwise the raw payload.
                    ArtifactDisplay.Structured -> if (hasNativeCard) Structural else Payload
                    ArtifactDisplay.Photo -> Image
                    is ArtifactDisplay.Audio -> Audio
                    else -> document(artifact)
                }
            }

        /** What the artifact is once it is known not to be media. */
        private fun document(artifact: RoomArtifact): ViewerContent =
            when {
                // The MIME type is canonicalized before comparing, rather than matched as stored.
                ArtifactMime.canonical(artifact.mime) == "application/pdf" -> Pdf
                // Tabular before markdown.
                ArtifactFactSource.of(artifact) is ArtifactFactSource.Table -> Table
                // The first match wins, so an artifact that several checks accept takes the
                // earliest surface in this list.
                XlsxBook.isXlsx(artifact) -> Spreadsheet
                DocxPreviews.isDocx(artifact) -> Docx
                // Markdown is decided from the name and MIME type alone, and only after every
                // other document check has failed.
                MarkdownDocument.looksLikeMarkdown(artifact.name, artifact.mime) -> Markdown
                else -> Text
            }
    }
}
