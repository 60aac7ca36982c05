/*
 * Serializable payload that names a single task source scope.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DisconnectTaskSourceAccount(
    @SerialName("scope")
    @Serializable(with = TaskSourceScopeSerializer::class)
    val scope: TaskSourceScope,
)
