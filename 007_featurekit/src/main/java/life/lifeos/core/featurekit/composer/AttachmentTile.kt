package life.lifeos.core.featurekit.composer

import java.io.File

import life.lifeos.core.artifacts.Waveform

/** One row in the attachment strip. */
class AttachmentTile(
    val id: String,
    val file: File,
    val name: String,
    val mime: String,
    val phase: UploadPhase,
    val wave: Waveform? = null,
    /** Byte size of the file, or null when it could not be sized. */
    val bytes: Long? = null,
) {
    /**
     * Matches by MIME prefix only, so image/png or image/jpeg count.
     */
    val isImage: Boolean get() = mime.startsWith("image/")

    /**
     * Copies every other field unchanged, so a field added to the constructor must be passed here
     * too.
     */
    fun withWave(wave: Waveform?): AttachmentTile =
        AttachmentTile(id, file, name, mime, phase, wave, bytes)
}
