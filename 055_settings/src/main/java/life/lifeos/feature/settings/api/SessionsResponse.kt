/*
 * Serializable payload that carries a list of auth session summaries.
 */
package life.lifeos.feature.settings.api

import kotlinx.serialization.Serializable
import life.lifeos.core.contracts.AuthSessionSummary

@Serializable
internal data class SessionsResponse(
    val sessions: List<AuthSessionSummary>,
)
