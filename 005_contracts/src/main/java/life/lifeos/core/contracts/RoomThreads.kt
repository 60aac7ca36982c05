/*
 * Serializable page of thread summaries, plus an optional cursor for requesting the next page.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class RoomThreads(
    /** Pagination cursor. */
    @SerialName("nextBefore")
    @EncodeDefault
    val nextBefore: String? = null,
    @SerialName("threads")
    val threads: List<ThreadSummary>,
)
