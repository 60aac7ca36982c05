package life.lifeos.feature.conversation.model

import life.lifeos.core.contracts.ReorderRoomMessageQueue
import life.lifeos.core.contracts.RoomMessageQueue
import life.lifeos.core.contracts.SteeredRoomMessage
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.RequestBody

/**
 * Calls on a room's message queue:
 *
 * - **order** — put the queued messages in a new order; answers with the resulting queue.
 * - **steer** — steer a queued message; answers with the steered message.
 */
class QueueApi(private val client: ApiClient) {
  /**
   * The body carries the full new order of message ids. The answer is the queue as the server now
   * holds it.
   */
  suspend fun reorder(roomId: String, messageIds: List<String>): RoomMessageQueue =
    client.send(
      Endpoint(
        method = HTTPMethod.Put,
        path = "/rooms/$roomId/queue/order",
        decoder = RoomMessageQueue.serializer(),
        body = RequestBody.Json(
          contractJson.encodeToString(
            ReorderRoomMessageQueue.serializer(),
            ReorderRoomMessageQueue(messageIds = messageIds),
          ).encodeToByteArray(),
        ),
      ),
    )

  /**
   * Steering sends an empty JSON object as the POST body.
   */
  suspend fun steer(messageId: String): SteeredRoomMessage =
    client.send(
      Endpoint(
        method = HTTPMethod.Post,
        path = "/messages/$messageId/steer",
        decoder = SteeredRoomMessage.serializer(),
        body = RequestBody.EmptyObject,
      ),
    )
}
