/*
 * Serializable request body holding a list of room id strings.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class SetKnowledgeAudience(
    val roomIds: List<String>,
)
