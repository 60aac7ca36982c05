/*
 * Wraps the call-signalling HTTP requests around the shared ApiClient. Each method builds an
 * Endpoint from a method, a path, a reply decoder and an optional body, then suspends on
 * client.send. The invite, accept, send and relay bodies are encoded with CallSignal.serializer(),
 * the base type's serializer, even when a subtype is passed. Apart from the client, the class
 * holds no state, so the calls can be made in any order.
 */
package life.lifeos.core.calls

import life.lifeos.core.contracts.CallAcceptReply
import life.lifeos.core.contracts.CallInviteReply
import life.lifeos.core.contracts.CallKeepalive
import life.lifeos.core.contracts.CallMedia
import life.lifeos.core.contracts.CallSignal
import life.lifeos.core.contracts.CallSignalAccept
import life.lifeos.core.contracts.CallSignalInvite
import life.lifeos.core.contracts.CallSignalRelay
import life.lifeos.core.contracts.CallSignalReply
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.contracts.CurrentCall
import life.lifeos.core.contracts.CurrentCallEnvelope
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.RequestBody

/**
 * The call-signalling calls. Each signal call builds a [CallSignal] and encodes it with the
 * contract [contractJson] into a JSON request body. No UI here.
 */
class CallsApi internal constructor(private val client: ApiClient) {

    /**
     * Posts the invite to the room's calls collection rather than to a per-call path. The caller
     * chooses callId, and it travels only inside the signal body.
     */
    suspend fun invite(roomId: String, callId: String, media: CallMedia): CallInviteReply {
        val signal = CallSignalInvite(callId = callId, media = media)
        return client.send(
            Endpoint(
                method = HTTPMethod.Post,
                path = "/rooms/$roomId/calls",
                decoder = CallInviteReply.serializer(),
                body = RequestBody.Json(contractJson.encodeToString(CallSignal.serializer(), signal).encodeToByteArray()),
            ),
        )
    }

    /**
     * Accept uses the same /calls/{callId}/signals path as send and relay. Only the signal built
     * here and the CallAcceptReply decoder set it apart.
     */
    suspend fun accept(callId: String): CallAcceptReply {
        val signal = CallSignalAccept(callId = callId)
        return client.send(
            Endpoint(
                method = HTTPMethod.Post,
                path = "/calls/$callId/signals",
                decoder = CallAcceptReply.serializer(),
                body = RequestBody.Json(contractJson.encodeToString(CallSignal.serializer(), signal).encodeToByteArray()),
            ),
        )
    }

    /** Send a signal for [callId]; the reply is discarded. */
    suspend fun send(signal: CallSignal, callId: String) {
        // The value from client.send is not returned, so callers get Unit. CallSignalReply is
        // still handed over as the decoder.
        client.send(
            Endpoint(
                method = HTTPMethod.Post,
                path = "/calls/$callId/signals",
                decoder = CallSignalReply.serializer(),
                body = RequestBody.Json(contractJson.encodeToString(CallSignal.serializer(), signal).encodeToByteArray()),
            ),
        )
    }

    /**
     * Ask for the call's relay. Like [send]/[accept] this is a call-signal POST: the device names
     * the call in a [CallSignalRelay] signal.
     */
    suspend fun relay(callId: String): CallSignalReply {
        // Relay goes through the signals path with no payload beyond callId. The decoded
        // CallSignalReply is returned to the caller.
        val signal = CallSignalRelay(callId = callId)
        return client.send(
            Endpoint(
                method = HTTPMethod.Post,
                path = "/calls/$callId/signals",
                decoder = CallSignalReply.serializer(),
                body = RequestBody.Json(contractJson.encodeToString(CallSignal.serializer(), signal).encodeToByteArray()),
            ),
        )
    }

    /** Keepalive for the call [callId], sent with an empty JSON object body. */
    suspend fun keepalive(callId: String): CallKeepalive = client.send(
        Endpoint(
            method = HTTPMethod.Post,
            path = "/calls/$callId/keepalive",
            decoder = CallKeepalive.serializer(),
            body = RequestBody.EmptyObject,
        ),
    )

    /**
     * Fetches the server's view of the current call with no query parameters. A failure from
     * client.send is not caught here, so it is never turned into CurrentLookup.Unreachable.
     */
    suspend fun current(): CurrentCall? {
        val envelope = client.send(
            Endpoint(
                method = HTTPMethod.Get,
                path = "/calls/current",
                decoder = CurrentCallEnvelope.serializer(),
                query = emptyList(),
            ),
        )
        // A null call in the envelope means the server has no current call.
        return envelope.call
    }
}
