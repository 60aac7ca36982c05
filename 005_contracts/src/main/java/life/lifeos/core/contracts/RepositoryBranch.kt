package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A branch record in the GitHub repository browser wire contract. */
@Serializable
data class RepositoryBranch(
    /** The branch's current head SHA. */
    @SerialName("commit") val commit: String,
    /** The ref name without the `refs/heads/` prefix. */
    @SerialName("name") val name: String,
    /** Whether the branch is protected at snapshot time. */
    @SerialName("protected") val `protected`: Boolean,
)
