/*
 * Serializable page of repository artifacts, pairing one batch of RepositoryArtifact entries with
 * the RepositoryPageInfo describing that page.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryArtifactsPage(
    @SerialName("artifacts")
    val artifacts: List<RepositoryArtifact>,
    @SerialName("page")
    val page: RepositoryPageInfo
)
