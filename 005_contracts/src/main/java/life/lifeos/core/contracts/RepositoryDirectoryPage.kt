/*
 * Defines the serializable shape of one page of a repository directory listing.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * nextCursor is always encoded, as null when absent, and completeness goes through its own custom
 * serializer.
 */
@Serializable
data class RepositoryDirectoryPage(
    @SerialName("completeness")
    val completeness: @Serializable(with = FilePageCompletenessSerializer::class) FilePageCompleteness,
    @SerialName("nextCursor")
    @EncodeDefault val nextCursor: String? = null,
    @SerialName("repositories")
    val repositories: List<RepositoryDirectoryPageRepositoriesItem>,
)
