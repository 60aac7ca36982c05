/*
 * Serializable agent request bundling an action, an account execution grant, an operation id and
 * parameters, with the action encoded by its own serializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class TelegramAgentRequest(
    @Serializable(with = TelegramAgentActionSerializer::class)
    val action: TelegramAgentAction,
    val grant: TelegramAccountExecutionGrant,
    val operationId: String,
    val params: TelegramAgentParams,
)
