package life.lifeos.core.artifacts

import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.contracts.RoomArtifactKind

/**
 * Metadata-only view of which facts a canonical artifact can carry.
 *
 * The order matters: a `Deck` is checked before the display rules, and only artifacts that
 * display as [ArtifactDisplay.Document] are checked for tables, PDFs, pptx files and code.
 */
sealed interface ArtifactFactSource {
    /** A PDF. */
    data object Pdf : ArtifactFactSource

    /** A CSV or TSV; [delimiter] is its column separator. */
    data class Table(val delimiter: Char) : ArtifactFactSource

    /** A source code file. */
    data object Code : ArtifactFactSource

    data object Video : ArtifactFactSource

    data object Audio : ArtifactFactSource

    /** A slide deck; [deck] tells a deck artifact apart from a pptx file. */
    data class Slides(val deck: Boolean) : ArtifactFactSource

    /** Nothing to extract facts from. */
    data object None : ArtifactFactSource

    companion object {
        private val tableMimes = mapOf(
            "text/csv" to ',',
            "text/tab-separated-values" to '\t',
        )

        private val tableExtensions = mapOf(
            "csv" to ',',
            "tsv" to '\t',
        )

        fun of(artifact: RoomArtifact): ArtifactFactSource {
            // Decks skip the display rules entirely.
            if (artifact.kind == RoomArtifactKind.Deck) return Slides(deck = true)
            val display = ArtifactDisplay.of(artifact)
            return when {
                // Only a video whose display equals Video(deck = true) yields Video; any other
                // video display is not Document, so it falls through to None. The same holds for
                // audio.
                display == ArtifactDisplay.Video(playable = true) -> Video
                display == ArtifactDisplay.Audio(playable = true) -> Audio
                display != ArtifactDisplay.Document -> None

                else -> {
                    // The canonical MIME wins over the file extension.
                    val delimiter = tableMimes[ArtifactMime.canonical(artifact.mime)]
                        ?: tableExtensions[ArtifactFileKind.fileExtension(artifact.name)]
                    // A table match from either MIME or extension is checked before PDF, so
                    // "x.csv" with a PDF MIME still becomes Table.
                    when {
                        delimiter != null -> Table(delimiter)
                        ArtifactFileKind.of(artifact.name, artifact.mime) == ArtifactFileKind.Pdf -> Pdf
                        // A pptx is recognised by extension only, never by MIME.
                        ArtifactFileKind.fileExtension(artifact.name) == "pptx" -> Slides(deck = false)
                        ArtifactCode.isCode(artifact) -> Code
                        else -> None
                    }
                }
            }
        }
    }
}
