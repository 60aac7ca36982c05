package life.lifeos.feature.organizations.api

import life.lifeos.core.contracts.AdministrationAuditEntry
import life.lifeos.core.contracts.AdministrationAuditPage
import life.lifeos.core.contracts.OrganizationPerson
import life.lifeos.core.contracts.PlatformAdministrator
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.RequestBody
import life.lifeos.core.network.URLQueryItem
import life.lifeos.feature.organizations.rules.OrganizationPeopleList
import life.lifeos.feature.organizations.rules.PlatformAdministratorList

/**
 * Per-operation client for the `/administration` endpoints, each call built as a typed [Endpoint].
 */
class PlatformAdministrationApi(private val client: ApiClient) {
    private companion object {
        /** The platform-administrator collection path. */
        const val ADMINISTRATORS = "/administration/administrators"
    }

    suspend fun administrators(): List<PlatformAdministrator> =
        client.send(Endpoint.get<PlatformAdministratorList>(ADMINISTRATORS)).administrators

    /**
     * The people collection at `/administration/people`, filtered by [query].
     */
    suspend fun people(query: String): List<OrganizationPerson> {
        // The filter is always sent as the `q` parameter, including when [query] is empty.
        val queryItems = listOf(URLQueryItem("q", query))
        // The people path is derived from the collection path, so "/administration/administrators"
        // becomes "/administration/people".
        return client.send(Endpoint.get<OrganizationPeopleList>(ADMINISTRATORS.replace("administrators", "people"), queryItems)).people
    }

    /**
     * Grant or revoke platform administration. Grant PUTs an empty object; revoke DELETEs the standing.
     * Either way the server answers with the updated administrator list.
     */
    suspend fun setAdministrator(userId: String, granted: Boolean): List<PlatformAdministrator> {
        // A user's administrator standing sits at the collection path followed by their id.
        val path = "$ADMINISTRATORS/$userId"
        val endpoint =
            if (granted) {
                Endpoint.put<PlatformAdministratorList>(path)
            } else {
                Endpoint.delete<PlatformAdministratorList>(path)
            }
        // Grant and revoke both decode the same list shape, so the caller gets the administrator
        // set as it stands after the change.
        return client.send(endpoint).administrators
    }

    /** The platform-scoped audit log. */
    suspend fun audit(): List<AdministrationAuditEntry> =
        client.send(Endpoint.get<AdministrationAuditPage>("/administration/audit")).entries
}
