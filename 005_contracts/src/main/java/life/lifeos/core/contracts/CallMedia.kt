package life.lifeos.core.contracts

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * The call's media.
 *
 * Open: [Audio] and [Video] are the known values and [Unknown] keeps any type
 * the peer sent that this build does not recognise.
 */
@Serializable(with = CallMediaSerializer::class)
sealed interface CallMedia {

    /**
     * The wire string CallMediaSerializer writes; `of` matches it exactly and case-sensitively, so
     * known values need distinct raw strings.
     */
    val raw: String

    /** An audio call. */
    data object Audio : CallMedia {
        /**
         * Renaming this string makes a peer's "audio" decode as Unknown.
         */
        override val raw: String = "audio"
    }

    /** A video call. */
    data object Video : CallMedia {
        override val raw: String = "video"
    }

    /** A medium this build does not recognise. Round-trips unchanged. */
    data class Unknown(override val raw: String) : CallMedia

    companion object {
        /** The media this build recognises. */
        val known: List<CallMedia> = listOf(Audio, Video)

        /** The [CallMedia] for a wire [raw] value, preserving values this build does not know as [Unknown]. */
        fun of(raw: String): CallMedia = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
