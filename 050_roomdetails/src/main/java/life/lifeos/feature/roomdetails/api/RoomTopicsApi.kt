/*
 * Wraps the thread-topic endpoints of one room, with its id in every path. topics() reads the
 * room's threads, and create() posts a new topic as JSON. Both decode the reply as RoomThreads, so
 * callers handle either result the same way.
 */
package life.lifeos.feature.roomdetails.api

import life.lifeos.core.contracts.CreateThreadTopic
import life.lifeos.core.contracts.RoomThreads
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.RequestBody
import life.lifeos.core.sync.MessengerApi

/**
 * Topic (thread) endpoints for a single room.
 */
class RoomTopicsApi(private val messenger: MessengerApi, private val roomId: String) {
    /**
     * GET with an explicitly empty query list, so no filter parameters are sent.
     */
    suspend fun topics(): RoomThreads =
        messenger.client.send(
            Endpoint(HTTPMethod.Get, "/rooms/$roomId/threads", RoomThreads.serializer(), query = emptyList()),
        )

    /**
     * Encodes the topic with contractJson, POSTs it to the same threads path that topics() reads,
     * and decodes the reply as RoomThreads.
     */
    suspend fun create(topic: CreateThreadTopic): RoomThreads =
        messenger.client.send(
            Endpoint(
                HTTPMethod.Post,
                "/rooms/$roomId/threads",
                RoomThreads.serializer(),
                body = RequestBody.Json(
                    contractJson
                        .encodeToString(CreateThreadTopic.serializer(), topic)
                        .encodeToByteArray(),
                ),
            ),
        )
}
