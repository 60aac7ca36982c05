package life.lifeos.core.artifacts

import life.lifeos.core.contracts.RoomArtifact

/**
 * Is this row worth an in-app presentation?
 *
 * Photos and audio always are; structured rows are when they have a native card or are small
 * enough to show as text; everything else must be a readable document.
 */
public object ArtifactViewability {
    /** The largest body (8 MiB) shown in-app without a native card or PDF view. */
    public const val MAX_TEXT_BYTES: Long = 8L * 1024 * 1024

    /** True when the app can present this row in-app (photo / audio / structured / readable document). */
    public fun insideApp(artifact: RoomArtifact, hasNativeCard: Boolean): Boolean =
        when (ArtifactDisplay.of(artifact)) {
            ArtifactDisplay.Photo -> true
            is ArtifactDisplay.Audio -> true
            // A native card shows any size; otherwise the body must fit the text cap.
            ArtifactDisplay.Structured -> hasNativeCard || artifact.bytes <= MAX_TEXT_BYTES
            else -> readableDocument(artifact)
        }

    private fun readableDocument(artifact: RoomArtifact): Boolean {
        // A PDF passes before the size cap, so a PDF of any size counts as readable.
        if (ArtifactMime.canonical(artifact.mime) == "application/pdf") return true
        // Any other body over 8 MiB (8,388,608 bytes) is refused before probing for a table, DOCX,
        // XLSX or file kind.
        if (artifact.bytes > MAX_TEXT_BYTES) return false
        return when {
            ArtifactFactSource.of(artifact) is ArtifactFactSource.Table -> true
            DocxPreviews.isDocx(artifact) -> true
            XlsxBook.isXlsx(artifact) -> true
            else -> ArtifactFileKind.of(artifact.name, artifact.mime).let {
                it == ArtifactFileKind.Text || it == ArtifactFileKind.Code
            }
        }
    }
}
