package life.lifeos.core.artifacts

import life.lifeos.core.sync.CacheKind
import java.io.File

/**
 * Maps artifact-cache files onto the Cache breakdown's kinds, using the path alone; the walk
 * never opens files.
 *
 * - temporary import copies: `generated|streamed/telegram-<id>/…` → Telegram, other paths
 * classified by the leaf name's extension
 * - derived output: the variant key names what a file is, so it classifies whole.
 * Only originals (`files/…`) fall through to byName (mp4 → Videos…); unknown variants count as Files.
 * - the viewer-UIs tree and paths without a variant count as Other.
 */
object ArtifactCacheKinds {
    /**
     * Both branches drop the top folder, and every path not under lifeos-artifacts is classified
     * as a temporary import copy.
     */
    fun of(parts: List<String>): CacheKind =
        if (parts.firstOrNull() == ARTIFACTS) derived(parts.drop(1)) else temporary(parts.drop(1))

    fun of(cacheDirectory: File, file: File): CacheKind {
        // The invariant form always uses '/', so the split also works on Windows; relativeTo
        // throws when the file has no path relative to cacheDirectory.
        val relative = file.relativeTo(cacheDirectory).invariantSeparatorsPath
        return of(relative.split('/'))
    }
    /** parts begin inside `lifeos-artifacts/`, leaf last. */
    private fun derived(parts: List<String>): CacheKind {
        if (parts.firstOrNull() == VIEWER_UIS) return CacheKind.Other // see object doc
        // The variant is the second part, so a path with fewer than two parts counts as Other.
        val variant = parts.getOrNull(1) ?: return CacheKind.Other
        if (variant == ORIGINALS) return byName(parts.last()) // originals only
        // Only the text before the first dash is looked up, so any `<raw>-<suffix>` variant shares
        // its raw value's kind.
        return variants[variant.substringBefore('-')] ?: CacheKind.Files
    }
    /** parts begin at the first folder under the root, leaf last. */
    private fun temporary(parts: List<String>): CacheKind {
        // Both folder and scope must match; `generated/telegram-42/a.jpg` is Telegram, not Photos.
        val scoped = parts.firstOrNull() in SCOPED && parts.getOrNull(1)?.startsWith(TELEGRAM_SCOPE) == true
        return if (scoped) CacheKind.Telegram else byName(parts.lastOrNull().orEmpty())
    }
    /**
     * Download suffixes are stripped first, so `clip.mp4.part` is classified by its `mp4`
     * extension.
     */
    private fun byName(name: String): CacheKind = when (
        ArtifactFileKind.fileExtension(name.removeSuffix(".partial").removeSuffix(".part"))
    ) {
        in photos -> CacheKind.Photos
        in videos -> CacheKind.Videos
        in audio -> CacheKind.Audio
        in sites -> CacheKind.Sites
        else -> CacheKind.Files
    }
    private val photos = setOf("jpg", "jpeg", "png", "gif", "webp", "heic", "heif", "bmp", "svg", "avif", "tif", "tiff")
    private val videos = setOf("mp4", "mov", "webm", "mkv", "m4v", "avi", "3gp", "mpeg", "mpg")
    private val audio = setOf("mp3", "m4a", "ogg", "oga", "opus", "wav", "aac", "flac", "amr", "caf", "weba")
    private val sites = setOf("html", "htm")
    private val variants = mapOf(
        ArtifactCacheKey.Variant.Preview.rawValue to CacheKind.Photos,
        ArtifactCacheKey.Variant.Poster.rawValue to CacheKind.Sites,
        ArtifactCacheKey.Variant.Cover.rawValue to CacheKind.Sites,
        ArtifactCacheKey.Variant.Page.rawValue to CacheKind.Sites,
        ArtifactCacheKey.Variant.Site.rawValue to CacheKind.Sites,
        ArtifactCacheKey.Variant.Media.rawValue to CacheKind.Sites,
        ArtifactCacheKey.Variant.Waveform.rawValue to CacheKind.Audio
    )
    private const val ARTIFACTS = "lifeos-artifacts"
    private const val TELEGRAM_SCOPE = "telegram-"
    private const val VIEWER_UIS = "viewer-uis"
    private const val ORIGINALS = "files"
    private val SCOPED = setOf("generated", "streamed")
}
