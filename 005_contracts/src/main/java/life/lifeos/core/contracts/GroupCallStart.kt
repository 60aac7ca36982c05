package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/** Starts a group call. */
@Serializable
data class GroupCallStart(
    val callId: String,
    @Serializable(with = CallMediaSerializer::class) val media: CallMedia,
    @EncodeDefault val v: Long = 1L,
)
