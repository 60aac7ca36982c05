@file:JvmName("TelegramSeenClientKt")

package life.lifeos.core.telegram

import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint

/** Routes a write through the account seam when the client is one, and through the ordinary send
 *  otherwise. */
suspend fun <Response> ApiClient.sendAsSeen(endpoint: Endpoint<Response>): Response =
    if (this is TelegramSeenClient) sendAsSeen(endpoint) else send(endpoint)
