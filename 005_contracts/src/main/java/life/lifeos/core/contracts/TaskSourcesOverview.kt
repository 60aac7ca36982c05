package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Everything a task-sources screen needs in one payload: the accounts, boards grouped by
 *  organization, personal boards, and the providers on offer. */
@Serializable
data class TaskSourcesOverview(
    @SerialName("accounts")
    val accounts: List<TaskSourceAccount>,
    @SerialName("organizations")
    val organizations: List<TaskSourceOrganizationBoards>,
    @SerialName("personalBoards")
    val personalBoards: List<TaskBoard>,
    @SerialName("providers")
    val providers: List<TaskSourceProviderOffer>,
)
