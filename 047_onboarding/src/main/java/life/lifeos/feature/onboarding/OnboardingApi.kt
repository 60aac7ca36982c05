package life.lifeos.feature.onboarding

import life.lifeos.core.contracts.AgentMemory
import life.lifeos.core.contracts.OnboardingState
import life.lifeos.core.contracts.OnboardingTransfer
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.featurekit.commands.NativeCommandsApi
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.RequestBody

/**
 * The onboarding feature's data access: the room's agent-memory read and the transfer endpoint.
 */
class OnboardingApi(private val client: ApiClient) {
    /** The shared feature commands API over the same client. */
    val commands = NativeCommandsApi(client)

    /** Reads the agent memory of the given room with a GET on `/rooms/{roomId}/memory`. */
    suspend fun memory(roomId: String): AgentMemory =
        client.send(
            Endpoint(
                method = HTTPMethod.Get,
                path = "/rooms/$roomId/memory",
                decoder = AgentMemory.serializer(),
                query = emptyList(),
            ),
        )

    /**
     * Posts the transfer to `/onboarding/transfer` as a JSON body encoded with [contractJson] and
     * returns the onboarding state the server answers with.
     */
    suspend fun transfer(transfer: OnboardingTransfer): OnboardingState =
        client.send(
            Endpoint(
                method = HTTPMethod.Post,
                path = "/onboarding/transfer",
                decoder = OnboardingState.serializer(),
                body = RequestBody.Json(
                    contractJson.encodeToString(OnboardingTransfer.serializer(), transfer).encodeToByteArray(),
                ),
            ),
        )
}
