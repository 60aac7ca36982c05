/*
 * Open set of Telegram file kinds: five fixed objects, each with its own wire string, plus
 * Unknown, which keeps any other string so that reading an unfamiliar kind still yields a value.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = CompanyTelegramFileKindSerializer::class)
sealed interface CompanyTelegramFileKind {
    val raw: String

    data object Photo : CompanyTelegramFileKind { override val raw = "photo" }
    data object Video : CompanyTelegramFileKind { override val raw = "video" }
    data object Voice : CompanyTelegramFileKind { override val raw = "voice" }
    data object Audio : CompanyTelegramFileKind { override val raw = "audio" }
    data object Document : CompanyTelegramFileKind { override val raw = "document" }
    data class Unknown(override val raw: String) : CompanyTelegramFileKind
    companion object {
        val known = listOf(Photo, Video, Voice, Audio, Document)
        /**
         * Matching is exact and case-sensitive: "video" gives Video, while "Video" gives
         * Unknown("Video").
         */
        fun of(raw: String): CompanyTelegramFileKind = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
