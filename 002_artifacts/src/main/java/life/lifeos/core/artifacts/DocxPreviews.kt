package life.lifeos.core.artifacts

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.webisland.DocxConverter
import life.lifeos.core.webisland.DocxHtml
import life.lifeos.core.webisland.OfflineBundle
import life.lifeos.core.webisland.OfflineHTMLException

/**
 * Renders a `.docx` artifact into the cached [ArtifactDownloads] layout with Mammoth.
 *
 * The rendered page is written once per artifact digest and reused on later previews.
 */
class DocxPreviews(private val downloads: ArtifactDownloads) {

    /** The on-device rendered-HTML companion for [file], produced once per artifact. */
    suspend fun bundle(
        artifact: RoomArtifact,
        file: File,
        converter: DocxConverter,
    ): OfflineBundle {
        // A digest that yields no cache key fails the preview instead of rendering to an unkeyed
        // location.
        val key = ArtifactCacheKey.of(artifact.sha256, ArtifactCacheKey.Variant.Document)
            ?: throw OfflineHTMLException("invalid_digest")
        val dir = downloads.file(key)
        // The file name is fixed, so any page already present is reused whatever converter is
        // passed.
        val out = File(dir, "mammoth-1.13.0.html")

        // Only a missing page triggers conversion; an existing one is never re-rendered here.
        val missing = withContext(Dispatchers.IO) { !out.isFile }
        if (missing) {
            // The whole document is read into memory; conversion itself runs on the caller's
            // dispatcher.
            val page = DocxHtml.document(converter.html(withContext(Dispatchers.IO) { file.readBytes() }))
            withContext(Dispatchers.IO) {
                AtomicFiles.write(page.encodeToByteArray(), out)
            }
        }
        // Marks the page as read, also on a cache hit.
        withContext(Dispatchers.IO) { downloads.markRead(out) }
        return OfflineBundle(out, dir)
    }

    companion object {
        /** The OOXML WordProcessing MIME, compared canonically. */
        private const val MIME =
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document"

        /** Whether [artifact] is a `.docx` by MIME or extension. */
        fun isDocx(artifact: RoomArtifact): Boolean =
            ArtifactMime.canonical(artifact.mime) == MIME ||
                ArtifactFileKind.fileExtension(artifact.name) == "docx"
    }
}
