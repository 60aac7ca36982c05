/*
 * Session calls on the shared ApiClient: listing sessions, deleting one by id, and deleting the
 * whole collection path.
 */
package life.lifeos.feature.settings.api

import life.lifeos.core.contracts.AuthSessionSummary
import life.lifeos.core.contracts.RevokedSessions
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.NoContent

class SessionsApi(private val client: ApiClient) {

    /**
     * The reply is decoded as SessionsResponse and only its sessions list is returned.
     */
    suspend fun list(): List<AuthSessionSummary> = client.send(
        Endpoint(
            method = HTTPMethod.Get,
            path = "/account/sessions",
            decoder = SessionsResponse.serializer(),
            query = emptyList()
        )
    ).sessions

    /**
     * The id is inserted into the path as given. The NoContent decoder means a successful call
     * returns nothing.
     */
    suspend fun revoke(id: String) {
        client.send(
            Endpoint(
                method = HTTPMethod.Delete,
                path = "/account/sessions/$id",
                decoder = NoContent.serializer()
            )
        )
    }

    /**
     * Uses the same path as list but with DELETE, and decodes the reply as RevokedSessions.
     */
    suspend fun revokeOthers(): RevokedSessions = client.send(
        Endpoint(
            method = HTTPMethod.Delete,
            path = "/account/sessions",
            decoder = RevokedSessions.serializer()
        )
    )
}
