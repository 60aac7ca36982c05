/*
 * Serializable wrapper whose one JSON key, "sessions", holds a list of AuthSessionSummary entries.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SessionsResponse(
    @SerialName("sessions")
    val sessions: List<AuthSessionSummary>,
)
