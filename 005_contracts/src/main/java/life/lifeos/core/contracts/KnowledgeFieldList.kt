package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Holds a list of knowledge fields together with a limit.
 */
@Serializable
data class KnowledgeFieldList(
    val fields: List<KnowledgeField>,
    val limit: Long
)
