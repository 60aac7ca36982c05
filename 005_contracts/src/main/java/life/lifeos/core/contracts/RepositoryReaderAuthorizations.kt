package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Repository authorizations available to a Reader. */
@Serializable
data class RepositoryReaderAuthorizations(
    @SerialName("authorizations")
    val authorizations: List<RepositoryReaderAuthorization>
)
