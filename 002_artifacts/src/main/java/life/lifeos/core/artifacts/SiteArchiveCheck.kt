package life.lifeos.core.artifacts

import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.contracts.SitePreview
import life.lifeos.core.contracts.SitePreviewFile
import life.lifeos.core.webisland.HtmlFrameFile
import life.lifeos.core.webisland.HtmlFrameSite
import java.security.MessageDigest
import java.util.Base64
import java.util.Locale

/**
 * Decodes and verifies a [SitePreview] against the [RoomArtifact] it claims to be,
 * with no I/O. Every failure is a client refusal:
 *  - `site_content_mismatch`  → the preview's `{artifactId, sourceSha256}`
 *    disagree with the artifact, or an entry's decoded bytes do not match its
 *    posted size or SHA-256; every entry is checked on its own.
 *  - `site_archive_too_large`  → the entries' total size is past [MAX_BYTES];
 *  - `site_archive_unsafe_entry` → an entry path fails [safe];
 *  - `site_archive_invalid`    → an entry's content is not valid Base64, or two
 *    entries share a path.
 *  - `site_archive_no_index`  → neither `index.html` nor any other HTML page to host.
 */
internal object SiteArchiveCheck {
    /** Upper bound on the summed size of all entries (25 MiB). */
    const val MAX_BYTES: Long = 25 * 1024 * 1024

    fun site(artifact: RoomArtifact, preview: SitePreview): HtmlFrameSite {
        // Never render a site off an artifact other than the one the preview names.
        if (preview.artifactId != artifact.id || preview.sourceSha256 != artifact.sha256) {
            throw SiteRefusals.client("site_content_mismatch")
        }
        // Posted sizes are summed before any decoding, so an oversized archive is refused without
        // decoding it. The limit still holds for the real content because each entry's decoded
        // length must equal its posted size.
        if (preview.files.sumOf { it.bytes } > MAX_BYTES) {
            throw SiteRefusals.client("site_archive_too_large")
        }
        // Duplicate paths collapse in the map and are then refused by the size check.
        val files = preview.files.map(::file).associateBy { it.path }
        if (files.size != preview.files.size) {
            throw SiteRefusals.client("site_archive_invalid")
        }
        // Prefer index.html; otherwise the alphabetically first HTML page.
        val index = files.keys.firstOrNull { it == "index.html" }
                ?: files.values.filter { it.mime == "text/html" }.map { it.path }.minOrNull()
                ?: throw SiteRefusals.client("site_archive_no_index")
        return HtmlFrameSite(files, index)
    }

    private fun file(entry: SitePreviewFile): HtmlFrameFile {
        // The path is refused before its content is decoded. Entries are checked in order, and the
        // first failing entry decides the refusal.
        if (!safe(entry.path)) throw SiteRefusals.client("site_archive_unsafe_entry")
        val bytes = try {
            Base64.getDecoder().decode(entry.contentBase64)
        } catch (failure: IllegalArgumentException) {
            throw SiteRefusals.client("site_archive_invalid")
        }
        // sha256 emits lowercase hex, so the posted digest is compared in lowercase.
        if (bytes.size.toLong() != entry.bytes || sha256(bytes) != entry.sha256.lowercase(Locale.ROOT)) {
            throw SiteRefusals.client("site_content_mismatch")
        }
        return HtmlFrameFile(
                path = entry.path,
                mime = HtmlFrameSite.mimeOf(entry.path),
                bytes = bytes,
        )
    }

    /**
     * Whether an entry path is a plain relative path: not empty, not absolute, free
     * of backslashes, NUL and colons, and with no empty, `.` or `..` segment.
     */
    fun safe(path: String): Boolean {
        if (path.isEmpty() || path.startsWith("/") || path.contains('\\') || path.contains('\u0000')) return false
        if (path.contains(':')) return false
        // Splitting makes "a//b" and "a/" yield an empty segment, and both are refused.
        return path.split('/').all { it.isNotEmpty() && it != "." && it != ".." }
    }

    private fun sha256(bytes: ByteArray): String =
            MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
}
