/*
 * Serializable payload pairing a Long expected revision with a RepositoryViewedFiles value to put.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class PutRepositoryViewedFiles(
    val expectedRevision: Long,
    val viewed: RepositoryViewedFiles,
)
