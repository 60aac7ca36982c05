/*
 * Checks which card kind FileCardKind.of picks for a stored room artifact. The choice is driven by
 * its mime type, then by its file extension, then by its room kind. Each artifact differs only in
 * name, mime and kind. The byte count, hash and source are fixed values that only fill out a valid
 * RoomArtifact.
 */
package life.lifeos.feature.fileartifact

import kotlin.test.Test
import kotlin.test.assertEquals
import life.lifeos.core.contracts.ArtifactPreview
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.contracts.RoomArtifactKind
import life.lifeos.core.contracts.RoomArtifactPresentation
import life.lifeos.core.contracts.RoomArtifactSource

class FileCardRulesTest {
    private fun file(name: String, mime: String, kind: RoomArtifactKind = RoomArtifactKind.File) = RoomArtifact(
        bytes = 10, id = name, kind = kind, mime = mime, name = name, presentation = RoomArtifactPresentation.Requested,
        preview = ArtifactPreview.Absent, sha256 = "a".repeat(64), source = RoomArtifactSource.Agent,
    )

    @Test
    fun eachStoredFileGetsTheCardOfItsContent() {
        assertEquals(FileCardKind.Audio, FileCardKind.of(file("memo.mp3", "audio/mpeg")))
        assertEquals(FileCardKind.Image, FileCardKind.of(file("photo.png", "image/png")))
        // A generic mime falls back to the photo extension.
        assertEquals(FileCardKind.Image, FileCardKind.of(file("photo.jpg", "application/octet-stream")))
        assertEquals(FileCardKind.Video, FileCardKind.of(file("clip.mp4", "video/mp4")))
        // The .kt extension makes it code even though the mime is generic.
        assertEquals(FileCardKind.Code, FileCardKind.of(file("main.kt", "application/octet-stream")))
        // A JSON mime alone makes it code, even with no extension.
        assertEquals(FileCardKind.Code, FileCardKind.of(file("data", "application/json")))
        assertEquals(FileCardKind.Site, FileCardKind.of(file("index.html", "text/html")))
        // A framed room type shows a site card whatever its file says.
        assertEquals(FileCardKind.Site, FileCardKind.of(file("slides.png", "image/png", RoomArtifactKind.Deck)))
        // A video that can't be played and a plain document are generic files.
        assertEquals(FileCardKind.File, FileCardKind.of(file("clip.avi", "video/x-msvideo")))
        assertEquals(FileCardKind.File, FileCardKind.of(file("report.pdf", "application/pdf")))
    }
}
