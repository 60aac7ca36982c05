package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Icon identifier for a reply suggestion chip. Open string enum: the known set is [known]
 * and unknown incoming values round-trip losslessly via [Unknown].
 */
@Serializable(with = ReplySuggestionIconSerializer::class)
sealed interface ReplySuggestionIcon {
    /** The wire string of this value. */
    val raw: String

    /**
     * These raw strings are the wire format, so renaming one makes stored payloads decode as
     * Unknown. A new object must also be listed in known, or of() never returns it.
     */
    data object Globe : ReplySuggestionIcon { override val raw: String = "globe" }
    data object Palette : ReplySuggestionIcon { override val raw: String = "palette" }
    data object Star : ReplySuggestionIcon { override val raw: String = "star" }
    data object Copy : ReplySuggestionIcon { override val raw: String = "copy" }
    data object Share : ReplySuggestionIcon { override val raw: String = "share" }
    data object Video : ReplySuggestionIcon { override val raw: String = "video" }
    data object ImagePlus : ReplySuggestionIcon { override val raw: String = "image_plus" }
    data object Download : ReplySuggestionIcon { override val raw: String = "download" }
    data object Pencil : ReplySuggestionIcon { override val raw: String = "pencil" }

    /** Open-enum escape hatch; [raw] is the unrecognised string. */
    data class Unknown(override val raw: String) : ReplySuggestionIcon

    companion object {
        /** The known values. */
        val known: List<ReplySuggestionIcon> = listOf(
            Globe, Palette, Star, Copy, Share, Video, ImagePlus, Download, Pencil,
        )

        /** Map a raw wire string to its value, or [Unknown] if it is not in the known set. */
        fun of(raw: String): ReplySuggestionIcon = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
