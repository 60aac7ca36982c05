package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * How a media reference asset is supplied to an operation.
 *
 * Open enum: unknown raw strings decode to [Unknown] rather than
 * throwing.
 */
@Serializable(with = MediaReferenceSlotSerializer::class)
sealed interface MediaReferenceSlot {
    val raw: String

    data object Image : MediaReferenceSlot { override val raw = "image" }
    data object StartFrame : MediaReferenceSlot { override val raw = "start_frame" }
    data object EndFrame : MediaReferenceSlot { override val raw = "end_frame" }
    data object SourceVideo : MediaReferenceSlot { override val raw = "source_video" }
    data object Video : MediaReferenceSlot { override val raw = "video" }
    data object Audio : MediaReferenceSlot { override val raw = "audio" }

    data class Unknown(override val raw: String) : MediaReferenceSlot

    companion object {
        /**
         * A slot missing from this list decodes as Unknown even when its raw matches.
         */
        val known: List<MediaReferenceSlot> = listOf(
            Image, StartFrame, EndFrame, SourceVideo, Video, Audio,
        )

        /**
         * Unknown keeps the raw string, so "depth" decodes to Unknown("depth") and encodes back as
         * "depth".
         */
        fun of(raw: String): MediaReferenceSlot = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
