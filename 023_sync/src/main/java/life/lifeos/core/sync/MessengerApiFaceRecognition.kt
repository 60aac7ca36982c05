/*
 * Wraps the face-recognition REST routes as suspend extensions on MessengerApi, each building one
 * Endpoint and handing it to client.send, with no state of its own. Every call names its HTTP
 * method, a path with the id inserted as is, and the serializer that decodes the reply. Request
 * bodies are encoded with contractJson into JSON bytes, and the GET calls pass an empty query
 * list. The calls cover three sides: toggling recognition per contact and managing owned profiles,
 * answering inbound consent requests, and revoking people who recognize the current user.
 */
package life.lifeos.core.sync

import life.lifeos.core.contracts.DecideFaceConsent
import life.lifeos.core.contracts.DecideFaceConsentDecision
import life.lifeos.core.contracts.FaceConsentDecision
import life.lifeos.core.contracts.FaceConsentRequestList
import life.lifeos.core.contracts.FaceRecognitionProfileList
import life.lifeos.core.contracts.FaceRecognizerList
import life.lifeos.core.contracts.PersonFaceRecognition
import life.lifeos.core.contracts.SetFaceRecognition
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.NoContent
import life.lifeos.core.network.RequestBody

/**
 * Turns face recognition for a contact on or off.
 */
suspend fun MessengerApi.setFaceRecognition(personId: String, enabled: Boolean): PersonFaceRecognition =
    client.send(
        Endpoint(
            HTTPMethod.Put,
            "/contacts/$personId/face-recognition",
            PersonFaceRecognition.serializer(),
            body = RequestBody.Json(contractJson.encodeToString(SetFaceRecognition.serializer(), SetFaceRecognition(enabled)).encodeToByteArray()),
        ),
    )

/** Everyone set up for facial recognition. */
suspend fun MessengerApi.faceRecognitionProfiles(): FaceRecognitionProfileList =
    client.send(
        Endpoint(
            HTTPMethod.Get,
            "/face-recognition/profiles",
            FaceRecognitionProfileList.serializer(),
            query = emptyList(),
        ),
    )

/** Removes the recognition profile of the given consent. */
suspend fun MessengerApi.deleteFaceRecognitionProfile(consentId: String) {
    // The decoded NoContent value is dropped, so the function returns Unit. The path is keyed by a
    // consent id, as the decision route is, not by the personId that setFaceRecognition uses.
    client.send(Endpoint(HTTPMethod.Delete, "/face-recognition/profiles/$consentId", NoContent.serializer()))
}

/** Inbound facial-consent requests. */
suspend fun MessengerApi.faceConsentRequests(): FaceConsentRequestList =
    client.send(Endpoint(HTTPMethod.Get, "/face-recognition/requests", FaceConsentRequestList.serializer(), query = emptyList()))

/** Approves or rejects a face consent request and returns the resolved decision. */
suspend fun MessengerApi.decideFaceConsent(
    consentId: String,
    decision: DecideFaceConsentDecision,
): FaceConsentDecision =
    client.send(
        Endpoint(
            HTTPMethod.Post,
            "/face-recognition/requests/$consentId/decision",
            FaceConsentDecision.serializer(),
            body = RequestBody.Json(
                contractJson.encodeToString(
                    DecideFaceConsent.serializer(),
                    DecideFaceConsent(decision),
                ).encodeToByteArray(),
            ),
        ),
    )

/** People who recognize the current user; each can be revoked with [revokeFaceRecognizer]. */
suspend fun MessengerApi.faceRecognizers(): FaceRecognizerList =
    client.send(
        Endpoint(
            HTTPMethod.Get,
            "/face-recognition/recognized-by",
            FaceRecognizerList.serializer(),
            query = emptyList(),
        ),
    )

/** Revokes one recognizer's recognition profile, the counterpart of [faceRecognizers]. */
suspend fun MessengerApi.revokeFaceRecognizer(ownerId: String) {
    // Mirrors the profile delete, but under recognized-by and keyed by ownerId, so it removes
    // another user's profile of the current user rather than one the current user owns.
    client.send(Endpoint(HTTPMethod.Delete, "/face-recognition/recognized-by/$ownerId", NoContent.serializer()))
}
