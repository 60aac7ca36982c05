/*
 * Serializable list of room entries, where only rooms is required when decoding and every other
 * field falls back to null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * EncodeDefault keeps nextBefore in the output even when it is null, while archive and
 * replyExpectations are left out at their default unless the format encodes defaults.
 */
@Serializable
public data class RoomList(
    val archive: RoomArchiveSummary? = null,
    @EncodeDefault val nextBefore: String? = null,
    val replyExpectations: Boolean? = null,
    val rooms: List<RoomEntry>,
)
