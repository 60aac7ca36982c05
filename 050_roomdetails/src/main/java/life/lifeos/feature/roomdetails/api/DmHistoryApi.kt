/*
 * Reads, requests, confirms and revokes the DM-history read grant for one agent in one room, with
 * the room fixed when the object is built and the agent passed on each call. All four methods send
 * an Endpoint through the shared ApiClient to a path built by grant(agentId). They differ only in
 * HTTP method, an optional confirm suffix, the body sent and the type the reply is decoded into.
 */
package life.lifeos.feature.roomdetails.api

import life.lifeos.core.contracts.DmHistoryGrantConfirmed
import life.lifeos.core.contracts.DmHistoryGrantRequested
import life.lifeos.core.contracts.DmHistoryGrantState
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.NoContent
import life.lifeos.core.network.RequestBody

/**
 * Namespaced DM-history-grant surface for one agent participant.
 *
 * Read, request, and confirm the read grant for an agent's DM history, plus revoke it.
 */
class DmHistoryApi(private val client: ApiClient, private val roomId: String) {

    /**
     * Every method resolves to this one resource path, so only agentId varies per call; both ids
     * are inserted into the path as given.
     */
    private fun grant(agentId: String) = "/rooms/$roomId/agents/$agentId/dm-history-grant"

    suspend fun read(agentId: String): DmHistoryGrantState =
        client.send(Endpoint(HTTPMethod.Get, grant(agentId), DmHistoryGrantState.serializer(), emptyList()))

    suspend fun request(agentId: String): DmHistoryGrantRequested =
        client.send(
            Endpoint(HTTPMethod.Post, grant(agentId), DmHistoryGrantRequested.serializer(), body = RequestBody.EmptyObject),
        )

    /**
     * Uses the grant path plus a /confirm suffix; like request, it posts RequestBody.EmptyObject
     * as its body.
     */
    suspend fun confirm(agentId: String): DmHistoryGrantConfirmed =
        client.send(
            Endpoint(
                HTTPMethod.Post,
                "${grant(agentId)}/confirm",
                DmHistoryGrantConfirmed.serializer(),
                body = RequestBody.EmptyObject,
            ),
        )

    /**
     * The reply is decoded with NoContent.serializer() and dropped, so the caller gets no value
     * back.
     */
    suspend fun revoke(agentId: String) {
        client.send(Endpoint(HTTPMethod.Delete, grant(agentId), NoContent.serializer()))
    }
}
