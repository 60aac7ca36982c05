/*
 * Models media kinds as an open set: three fixed objects plus Unknown, which carries any other
 * string. The companion's of turns a raw string into a kind and raw turns it back, so an unseen
 * value keeps its original text.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = MediaReferenceKindSerializer::class)
sealed interface MediaReferenceKind {
    val raw: String

    /**
     * Visual image input.
     */
    data object Image : MediaReferenceKind {
        override val raw: String = "image"
    }

    /**
     * Video input.
     */
    data object Video : MediaReferenceKind {
        override val raw: String = "video"
    }

    /**
     * Audio input.
     */
    data object Audio : MediaReferenceKind {
        override val raw: String = "audio"
    }

    /**
     * Preserves unknown media-reference kind strings.
     */
    data class Unknown(
        override val raw: String,
    ) : MediaReferenceKind

    companion object {
        val known: List<MediaReferenceKind> = listOf(
            Image,
            Video,
            Audio,
        )

        fun of(raw: String): MediaReferenceKind {
            // Matching is exact and case-sensitive: "video" gives Video, while "Video" gives
            // Unknown("Video").
            return known.firstOrNull { it.raw == raw } ?: Unknown(raw)
        }
    }
}
