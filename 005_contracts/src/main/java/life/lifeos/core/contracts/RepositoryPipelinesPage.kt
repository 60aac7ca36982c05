/*
 * Pairs a RepositoryPageInfo with a list of RepositoryPipeline entries, which
 * kotlinx.serialization encodes and decodes under the serial names "page" and "pipelines".
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryPipelinesPage(
    @SerialName("page")
    val page: RepositoryPageInfo,
    @SerialName("pipelines")
    val pipelines: List<RepositoryPipeline>,
)
