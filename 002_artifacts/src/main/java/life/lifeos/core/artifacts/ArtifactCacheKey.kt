package life.lifeos.core.artifacts

import life.lifeos.core.contracts.RoomArtifact

/**
 * A cache file's place under the app cache root, as a relative path. Keys are built from an
 * artifact's hex digest and either a variant label or a safe file name.
 */
@ConsistentCopyVisibility
data class ArtifactCacheKey private constructor(val digest: String, val file: String) {

    /** What a key renders. */
    enum class Variant(val rawValue: String) {
        /**
         * Raw values are file names on disk, so renaming one leaves earlier cache files
         * unreachable.
         */
        Preview("preview"), Content("content"), Poster("poster"), Cover("cover"), Media("media"),
        Waveform("waveform"), Site("site"), Page("page"), Facts("facts"), Document("document")
    }

    /** Slash-separated relative path. */
    val relativePath: String get() = "$ROOT/$digest/$file"

    /** The artifact's whole folder, for pruning. */
    val folder: String get() = "$ROOT/$digest"

    companion object {

        const val ROOT = "lifeos-artifacts"

        private val digestLength = 16..128

        /** A rendered product. Null when the digest isn't hex of an accepted length. */
        fun of(sha256: String, variant: Variant): ArtifactCacheKey? =
            digest(sha256)?.let { ArtifactCacheKey(it, variant.rawValue) }

        /**
         * A rendered product with a tag: the variant's label suffixed by a tag of lowercase letters,
         * digits and hyphens. An empty tag or any other character fails closed.
         */
        fun of(sha256: String, variant: Variant, tag: String): ArtifactCacheKey? {
            // The tag becomes part of the file name, so only lowercase letters, digits and hyphens
            // get through. No slash or dot can pass. An empty tag is rejected rather than leaving
            // a bare trailing hyphen. For example, Preview with the tag "dark-2" gives
            // "preview-dark-2".
            if (tag.isEmpty() || !tag.all { it in 'a'..'z' || it in '0'..'9' || it == '-' }) return null
            return digest(sha256)?.let { ArtifactCacheKey(it, "${variant.rawValue}-$tag") }
        }

        /** The original file. Null when the digest is invalid. */
        fun original(artifact: RoomArtifact): ArtifactCacheKey? {
            val digest = digest(artifact.sha256) ?: return null
            val name = ArtifactFileName.safe(artifact.name, ArtifactFileKind.fileExtension(artifact.name))
            // Originals sit under "files/", so an artifact named like a variant label can't
            // overwrite a rendered product.
            return ArtifactCacheKey(digest, "files/$name")
        }

        /** The lowercased digest, or null unless it is hex of an accepted length. */
        internal fun digest(sha256: String): String? {
            // Lowercasing first sends mixed-case digests to one folder, and hex-only keeps the
            // digest to a single path segment.
            val value = sha256.lowercase()
            if (value.length !in digestLength) return null
            return value.takeIf { it.all { c -> c in '0'..'9' || c in 'a'..'f' } }
        }
    }
}

/** The key of this artifact in an in-memory cache: its sha256, or its id when the hash is empty. */
internal fun RoomArtifact.memoryKey(): String = sha256.ifEmpty { id }
