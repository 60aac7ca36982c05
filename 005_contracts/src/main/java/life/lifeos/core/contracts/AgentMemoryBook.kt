/*
 * Serializes a list of memory entries with a whole-number limit and a fractional used value.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AgentMemoryBook(
    @SerialName("entries")
    val entries: List<String>,
    @SerialName("limit")
    val limit: Long,
    @SerialName("used")
    val used: Double,
)
