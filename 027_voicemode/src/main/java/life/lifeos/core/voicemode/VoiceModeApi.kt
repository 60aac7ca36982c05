/*
 * Wraps an ApiClient to make voice-session and voice-mode REST calls. Each method builds an
 * Endpoint from an HTTP method, a path and a response serializer, encodes any request body to JSON
 * bytes with contractJson, and awaits client.send. Only start, settings and saveSettings go
 * through inLanguage, which reads the language lambda at call time, so a language change applies
 * to the next request. The calls share no state beyond the client and that lambda, and need no set
 * order.
 */
package life.lifeos.core.voicemode

import life.lifeos.core.contracts.ActiveVoiceSessionResponse
import life.lifeos.core.contracts.EndVoiceSessionRequest
import life.lifeos.core.contracts.EndVoiceSessionRequestReason
import life.lifeos.core.contracts.StartVoiceSessionRequest
import life.lifeos.core.contracts.StartVoiceSessionResponse
import life.lifeos.core.contracts.UpdateVoiceModeSettings
import life.lifeos.core.contracts.VoiceModeSettings
import life.lifeos.core.contracts.VoiceModeStatus
import life.lifeos.core.contracts.VoiceSession
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.NoContent
import life.lifeos.core.network.RequestBody
import life.lifeos.core.network.URLQueryItem

/**
 * The REST calls for voice sessions and voice-mode settings, over a generic [ApiClient].
 */
class VoiceModeApi(
    private val client: ApiClient,
    /**
     * Current user language, sent as `Accept-Language` on [start], [settings] and
     * [saveSettings].
     */
    private val language: () -> String,
) {

    /**
     * Posts the encoded request under the room's path and returns the server's start response;
     * roomId is placed in the path as given.
     */
    suspend fun start(roomId: String, request: StartVoiceSessionRequest): StartVoiceSessionResponse =
        client.send(Endpoint(HTTPMethod.Post, "/rooms/$roomId/voice-sessions", StartVoiceSessionResponse.serializer(), body = RequestBody.Json(contractJson.encodeToString(StartVoiceSessionRequest.serializer(), request).encodeToByteArray())).inLanguage())

    /**
     * DELETE with a JSON body holding the reason; the NoContent result is discarded, so the
     * function returns only once the send completes or throws.
     */
    suspend fun end(sessionId: String, reason: EndVoiceSessionRequestReason) {
        client.send(Endpoint(HTTPMethod.Delete, "/voice-sessions/$sessionId", NoContent.serializer(), body = RequestBody.Json(contractJson.encodeToString(EndVoiceSessionRequest.serializer(), EndVoiceSessionRequest(reason)).encodeToByteArray())))
    }

    /** Fetches the session by id. */
    suspend fun session(sessionId: String): VoiceSession =
        client.send(Endpoint(HTTPMethod.Get, "/voice-sessions/$sessionId", VoiceSession.serializer(), listOf()))

    /** The active session, or null. */
    suspend fun active(): VoiceSession? =
        client.send(Endpoint(HTTPMethod.Get, "/voice-sessions/active", ActiveVoiceSessionResponse.serializer(), listOf())).session

    /**
     * Unlike the other calls, roomId goes in as a query item rather than a path segment.
     */
    suspend fun status(roomId: String): VoiceModeStatus =
        client.send(Endpoint(HTTPMethod.Get, "/voice-mode/status", VoiceModeStatus.serializer(), listOf(URLQueryItem("roomId", roomId))))

    suspend fun settings(): VoiceModeSettings =
        client.send(Endpoint(HTTPMethod.Get, "/voice-mode/settings", VoiceModeSettings.serializer(), listOf()).inLanguage())

    /**
     * Returns the settings the server sends back, which may differ from the update that was sent.
     */
    suspend fun saveSettings(update: UpdateVoiceModeSettings): VoiceModeSettings =
        client.send(Endpoint(HTTPMethod.Put, "/voice-mode/settings", VoiceModeSettings.serializer(), body = RequestBody.Json(contractJson.encodeToString(UpdateVoiceModeSettings.serializer(), update).encodeToByteArray())).inLanguage())

    /** Adds the current language as the `Accept-Language` header. */
    private fun <Response> Endpoint<Response>.inLanguage(): Endpoint<Response> =
        copy(headers = headers + (ACCEPT_LANGUAGE to language()))

    private companion object {
        // Header name that inLanguage pairs with the current language.
        const val ACCEPT_LANGUAGE = "Accept-Language"
    }
}
