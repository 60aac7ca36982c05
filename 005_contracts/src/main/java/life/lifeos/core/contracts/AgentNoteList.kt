/*
 * Wraps a list of note summaries under the JSON key notes.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AgentNoteList(
    @SerialName("notes")
    val notes: List<AgentNoteSummary>,
)
