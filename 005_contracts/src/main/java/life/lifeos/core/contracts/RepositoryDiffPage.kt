package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Paged changed-file diff response. */
@Serializable
public data class RepositoryDiffPage(
    @SerialName("files") val files: List<RepositoryDiffFile>,
    @SerialName("page") val page: RepositoryPageInfo,
    @SerialName("revision") val revision: RepositoryDiffRevision,
)
