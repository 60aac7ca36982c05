/*
 * Serializable record of file paths tied to a diff revision, plus a Long revision number.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryViewedFiles(
    @SerialName("diffRevision") val diffRevision: RepositoryDiffRevision,
    @SerialName("paths") val paths: List<String>,
    @SerialName("revision") val revision: Long
)
