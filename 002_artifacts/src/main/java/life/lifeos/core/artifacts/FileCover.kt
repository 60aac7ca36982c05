package life.lifeos.core.artifacts

import life.lifeos.core.contracts.ArtifactPreview
import life.lifeos.core.contracts.ArtifactPreviewImage
import life.lifeos.core.contracts.ArtifactPreviewText
import life.lifeos.core.contracts.ArtifactPreviewUnavailable
import life.lifeos.core.contracts.RoomArtifact

/**
 * What stands in for a file on the surface showing it: the page it opens to, the first
 * lines of what it says, a named reason it has neither, or nothing at all because the
 * surface already draws one.
 */
internal enum class FileCover {
    /** A page of it. */
    Page,

    /** The first lines of what it says. */
    Excerpt,

    /** A named reason there is no cover, so the sheet reads as one instead of as empty. */
    Notice,

    /** No cover. */
    None,
    ;

    companion object {
        fun of(artifact: RoomArtifact): FileCover {
            val kind = ArtifactFileKind.of(artifact.name, artifact.mime)
            val preview = artifact.preview
            // An unavailable preview gets a notice for PDFs and text, nothing for other kinds.
            if (preview is ArtifactPreviewUnavailable) {
                return if (kind == ArtifactFileKind.Pdf || kind == ArtifactFileKind.Text) {
                    Notice
                } else {
                    None
                }
            }
            // A PDF with any other preview gets no cover here.
            if (kind == ArtifactFileKind.Pdf) return None
            // A pending preview counts like an image, so it yields a page.
            if (preview is ArtifactPreviewImage || preview == ArtifactPreview.Pending) return Page
            if (preview is ArtifactPreviewText) return Excerpt
            // Otherwise a page only when the thumbnail is taken from the file's content.
            if (ArtifactThumbnail.source(artifact) == ArtifactThumbnail.Content) return Page
            return None
        }
    }
}
