package life.lifeos.feature.settings.api

import life.lifeos.core.contracts.CreateInvitation
import life.lifeos.core.contracts.Invitation
import life.lifeos.core.contracts.InvitationList
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.RequestBody.EmptyObject
import life.lifeos.core.network.RequestBody.Json

/**
 * Listing, creating, resending and revoking invitations.
 */
class InvitationsApi(private val client: ApiClient) {

    /** All invitations. */
    suspend fun list(): InvitationList = client.send(Endpoint(HTTPMethod.Get, "/invitations", InvitationList.serializer(), emptyList()))

    /**
     * Create an invitation for [email].
     */
    suspend fun create(email: String): Invitation = client.send(
        Endpoint(HTTPMethod.Post, "/invitations", Invitation.serializer(), body = Json(contractJson.encodeToString(CreateInvitation.serializer(), CreateInvitation(email)).encodeToByteArray())),
    )

    /** Resend the invitation with the given [id]. */
    suspend fun resend(id: String): Invitation = client.send(
        Endpoint(HTTPMethod.Post, "/invitations/$id/resend", Invitation.serializer(), body = EmptyObject),
    )

    /** Revoke the invitation with the given [id]. */
    suspend fun revoke(id: String): Invitation = client.send(
        Endpoint(HTTPMethod.Delete, "/invitations/$id", Invitation.serializer()),
    )
}
