/*
 * Serializable request carrying one repository write command plus the account id, account
 * generation, client request id and expected policy revision; SerialName annotations fix each JSON
 * key.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ExecuteRepositoryCommand(
    @SerialName("accountGeneration")
    val accountGeneration: Long,
    @SerialName("accountId")
    val accountId: String,
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("command")
    val command: RepositoryWriteCommand,
    @SerialName("expectedPolicyRevision")
    val expectedPolicyRevision: Long,
)
