package life.lifeos.core.sync

import kotlinx.serialization.json.JsonObject
import life.lifeos.core.contracts.RoomPreferences
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.RequestBody

/**
 * The body is whatever JsonObject the change builds, sent unchanged with PUT. The reply is decoded
 * as RoomPreferences.
 */
suspend fun MessengerApi.setRoomPreferences(
    roomId: String,
    change: RoomPreferenceChange,
): RoomPreferences {
    return client.send(
        Endpoint(
            method = HTTPMethod.Put,
            path = "/rooms/$roomId/preferences",
            decoder = RoomPreferences.serializer(),
            body = RequestBody.Json(
                contractJson.encodeToString(JsonObject.serializer(), change.body()).encodeToByteArray()
            ),
        )
    )
}

/**
 * The reply is decoded as DirectChatPreferences and only its chat field is returned: the
 * preferences of the direct chat with the person, or null when there is no such chat.
 */
suspend fun MessengerApi.chatPreferences(personId: String): RoomPreferences? {
    return client.send(
        Endpoint(
            method = HTTPMethod.Get,
            path = "/people/$personId/chat-preferences",
            decoder = DirectChatPreferences.serializer(),
            query = emptyList(),
        )
    ).chat
}
