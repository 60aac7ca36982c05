/*
 * Wraps the organization administration REST endpoints in suspend functions, each building one
 * Endpoint and handing it to the shared ApiClient. Calls that return data go through client.send
 * with a serializer that decodes the response, and the list calls decode a wrapper object and
 * return only its inner list. Mutations that return nothing go through client.sendRaw with
 * NoContent as the decoder. Request bodies are encoded with contractJson and then turned into
 * UTF-8 bytes. The class keeps no state beyond the client, so it imposes no order on its calls.
 */
package life.lifeos.feature.organizations.api

import life.lifeos.core.contracts.AcceptInvitation
import life.lifeos.core.contracts.AcceptedOrganizationInvitation
import life.lifeos.core.contracts.AdministrationAccess
import life.lifeos.core.contracts.CreateInvitation
import life.lifeos.core.contracts.OrganizationInfo
import life.lifeos.core.contracts.OrganizationInvitation
import life.lifeos.core.contracts.OrganizationPerson
import life.lifeos.core.contracts.OrganizationRole
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.NoContent
import life.lifeos.core.network.RequestBody
import life.lifeos.core.network.URLQueryItem
import life.lifeos.feature.organizations.rules.AssignOrganizationPosition
import life.lifeos.feature.organizations.rules.AssignOrganizationRole
import life.lifeos.feature.organizations.rules.CreateOrganization
import life.lifeos.feature.organizations.rules.OrganizationInvitationList
import life.lifeos.feature.organizations.rules.OrganizationMember
import life.lifeos.feature.organizations.rules.OrganizationMemberList
import life.lifeos.feature.organizations.rules.OrganizationPeopleList

/**
 * HTTP client for the organization administration endpoints.
 */
public class OrganizationsApi(private val client: ApiClient) {
    /**
     * Sits on its own path, not under the organizations base, so it does not use path.
     */
    public suspend fun access(): AdministrationAccess = client.send(
        Endpoint(
            method = HTTPMethod.Get,
            path = "/administration/access",
            decoder = AdministrationAccess.serializer(),
            query = emptyList(),
        ),
    )

    public suspend fun create(organization: CreateOrganization): OrganizationInfo = client.send(
        Endpoint(
            method = HTTPMethod.Post,
            path = ORGANIZATIONS,
            decoder = OrganizationInfo.serializer(),
            body = RequestBody.Json(
                contractJson.encodeToString(CreateOrganization.serializer(), organization).encodeToByteArray(),
            ),
        ),
    )

    /**
     * The response decodes as an OrganizationMemberList, and only its members list is returned to
     * the caller.
     */
    public suspend fun members(organizationId: String): List<OrganizationMember> = client.send(
        Endpoint(
            method = HTTPMethod.Get,
            path = path(organizationId, "members"),
            decoder = OrganizationMemberList.serializer(),
            query = emptyList(),
        ),
    ).members

    /**
     * The search text goes out as a single q query item rather than in the path. The decoded
     * OrganizationPeopleList is unwrapped to its people list.
     */
    public suspend fun people(organizationId: String, query: String): List<OrganizationPerson> = client.send(
        Endpoint(
            method = HTTPMethod.Get,
            path = path(organizationId, "people"),
            decoder = OrganizationPeopleList.serializer(),
            query = listOf(URLQueryItem("q", query)),
        ),
    ).people

    /**
     * Sends a PUT to the member path of this user, with the role wrapped in AssignOrganizationRole
     * as the JSON body. Nothing is decoded back, so callers must refetch members to see the
     * change.
     */
    public suspend fun assign(role: OrganizationRole, userId: String, organizationId: String) {
        client.sendRaw(
            Endpoint(
                method = HTTPMethod.Put,
                path = path(organizationId, "members", userId),
                decoder = NoContent.serializer(),
                body = RequestBody.Json(
                    contractJson.encodeToString(
                        AssignOrganizationRole.serializer(),
                        AssignOrganizationRole(role),
                    ).encodeToByteArray(),
                ),
            ),
        )
    }

    /**
     * The position is nullable and is passed through unchanged into AssignOrganizationPosition.
     * How null appears in the JSON depends on the contractJson settings.
     */
    public suspend fun position(position: String?, userId: String, organizationId: String) {
        client.sendRaw(
            Endpoint(
                method = HTTPMethod.Put,
                path = path(organizationId, "members", userId, "position"),
                decoder = NoContent.serializer(),
                body = RequestBody.Json(
                    contractJson.encodeToString(
                        AssignOrganizationPosition.serializer(),
                        AssignOrganizationPosition(position),
                    ).encodeToByteArray(),
                ),
            ),
        )
    }

    /**
     * Uses the same path as assign, but with DELETE and no body.
     */
    public suspend fun remove(userId: String, organizationId: String) {
        client.sendRaw(
            Endpoint(
                method = HTTPMethod.Delete,
                path = path(organizationId, "members", userId),
                decoder = NoContent.serializer(),
            ),
        )
    }

    /**
     * One flag picks between two verbs on the same personal-tenant path. For example, linked =
     * true sends a POST, and linked = false sends a DELETE.
     */
    public suspend fun linkPersonalTenant(organizationId: String, linked: Boolean) {
        val endpoint = if (linked) {
            // The POST carries RequestBody.EmptyObject, while the DELETE branch sends no body at
            // all.
            Endpoint(
                method = HTTPMethod.Post,
                path = path(organizationId, "personal-tenant"),
                decoder = NoContent.serializer(),
                body = RequestBody.EmptyObject,
            )
        } else {
            Endpoint(
                method = HTTPMethod.Delete,
                path = path(organizationId, "personal-tenant"),
                decoder = NoContent.serializer(),
            )
        }
        client.sendRaw(endpoint)
    }

    /**
     * Returns only the invitations list from the decoded OrganizationInvitationList wrapper.
     */
    public suspend fun invitations(organizationId: String): List<OrganizationInvitation> = client.send(
        Endpoint(
            method = HTTPMethod.Get,
            path = path(organizationId, "invitations"),
            decoder = OrganizationInvitationList.serializer(),
            query = emptyList(),
        ),
    ).invitations

    /**
     * The email is wrapped in CreateInvitation. The created invitation is decoded from the
     * response and returned.
     */
    public suspend fun invite(email: String, organizationId: String): OrganizationInvitation = client.send(
        Endpoint(
            method = HTTPMethod.Post,
            path = path(organizationId, "invitations"),
            decoder = OrganizationInvitation.serializer(),
            body = RequestBody.Json(
                contractJson.encodeToString(CreateInvitation.serializer(), CreateInvitation(email)).encodeToByteArray(),
            ),
        ),
    )

    /**
     * Addresses a single invitation by id under its organization, using DELETE with no body.
     */
    public suspend fun revoke(invitationId: String, organizationId: String) {
        client.sendRaw(
            Endpoint(
                method = HTTPMethod.Delete,
                path = path(organizationId, "invitations", invitationId),
                decoder = NoContent.serializer(),
            ),
        )
    }

    /** Accepts an organization invitation by its token. */
    public suspend fun accept(token: String): AcceptedOrganizationInvitation = client.send(
        Endpoint(
            method = HTTPMethod.Post,
            path = "/organization-invitations/accept",
            decoder = AcceptedOrganizationInvitation.serializer(),
            body = RequestBody.Json(
                contractJson.encodeToString(AcceptInvitation.serializer(), AcceptInvitation(token)).encodeToByteArray(),
            ),
        ),
    )

    /**
     * Joins the base, the organization id and any extra segments with "/". For example, path("o1",
     * "members", "u2") gives "/administration/organizations/o1/members/u2". The ids are inserted
     * as given.
     */
    private fun path(organizationId: String, vararg tail: String): String =
        (listOf(ORGANIZATIONS, organizationId) + tail).joinToString("/")

    private companion object {
        // The shared prefix for create and for every path built by path.
        const val ORGANIZATIONS = "/administration/organizations"
    }
}
