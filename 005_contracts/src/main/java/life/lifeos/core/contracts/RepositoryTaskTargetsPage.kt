/*
 * One serializable page of task targets paired with its RepositoryPageInfo.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryTaskTargetsPage(
    @SerialName("items") val items: List<RepositoryTaskTarget>,
    @SerialName("page") val page: RepositoryPageInfo,
)
