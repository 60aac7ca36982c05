/*
 * Media kind follows the same open pattern as job status: Image and Video are the known
 * singletons, and of wraps any other string in Unknown.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Kind of media. Open — unknown raw values surface as [Unknown]. */
@Serializable(with = MediaKindSerializer::class)
sealed interface MediaKind {
    val raw: String

    /** Still image. */
    data object Image : MediaKind { override val raw = "image" }

    /** Video. */
    data object Video : MediaKind { override val raw = "video" }

    data class Unknown(override val raw: String) : MediaKind

    companion object {
        private val known: List<MediaKind> = listOf(Image, Video)

        fun getKnown(): List<MediaKind> = known

        /**
         * For example, of("video") returns Video, but of("audio") returns Unknown("audio").
         */
        fun of(raw: String): MediaKind = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
