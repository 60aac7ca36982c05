/*
 * Looks up a readable label for a coordinate pair; the GET and POST branches both decode a
 * LocationLabelAnswer, and .label is read from whichever answer the if expression returns.
 */
package life.lifeos.core.sync

import life.lifeos.core.contracts.LocationLabelAnswer
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.RequestBody
import life.lifeos.core.network.URLQueryItem

/**
 * Resolves a raw coordinate to a short readable label. With [inBody] the coordinate is sent as a
 * POST body, otherwise as GET query parameters.
 */
suspend fun MessengerApi.locationLabel(latitude: Double, longitude: Double, inBody: Boolean): String? =
    if (inBody) {
        // Sends the coordinates as a JSON body built with contractJson, so the field names come
        // from LocationLabelBody's serializer, not from the query names in the other branch.
        client.send(
            Endpoint(
                HTTPMethod.Post,
                "/location/label",
                LocationLabelAnswer.serializer(),
                body = RequestBody.Json(
                    contractJson.encodeToString(LocationLabelBody.serializer(), LocationLabelBody(latitude, longitude)).encodeToByteArray(),
                ),
            ),
        )
    } else {
        // Double.toString formats the query values, so 52.52 is sent as "52.52" but 0.0001 as
        // "1.0E-4", and the server must accept that exponent form.
        client.send(
            Endpoint(
                HTTPMethod.Get,
                "/location/label",
                LocationLabelAnswer.serializer(),
                query = listOf(
                    URLQueryItem("latitude", latitude.toString()),
                    URLQueryItem("longitude", longitude.toString()),
                ),
            ),
        )
    }.label
