package life.lifeos.core.sync

import life.lifeos.core.contracts.AddContactInput
import life.lifeos.core.contracts.ContactList
import life.lifeos.core.contracts.ContactSearchPage
import life.lifeos.core.contracts.ReplaceContactAliasInput
import life.lifeos.core.contracts.SavedContact
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.NoContent
import life.lifeos.core.network.RequestBody
import life.lifeos.core.network.URLQueryItem

/** The caller's saved contacts. */
suspend fun MessengerApi.contacts(): ContactList =
    client.send(Endpoint(HTTPMethod.Get, "/contacts", ContactList.serializer(), query = emptyList()))

/** Search the caller's contacts for picker suggestions matching [query]. */
suspend fun MessengerApi.searchContacts(query: String): ContactSearchPage =
    client.send(
        Endpoint(
            HTTPMethod.Get,
            "/contacts/search",
            ContactSearchPage.serializer(),
            query = listOf(URLQueryItem("q", query)),
        ),
    )

/** Save a typed contact and remember the saved person as a contact. */
suspend fun MessengerApi.addContact(input: AddContactInput): SavedContact {
    val saved = client.send(
        Endpoint(
            HTTPMethod.Post,
            "/contacts",
            SavedContact.serializer(),
            body = RequestBody.Json(contractJson.encodeToString(AddContactInput.serializer(), input).encodeToByteArray()),
        ),
    )
    // This runs only after the POST returns, so a failed save never marks the person as a contact.
    // The id is taken from the server's reply rather than from the input.
    contactMembership.remember(saved.contact.id, true)
    return saved
}

/** Remove a saved contact and forget the person as a contact. */
suspend fun MessengerApi.removeContact(personId: String) {
    // The delete goes first, so if it throws, the person stays remembered as a contact locally.
    client.send(Endpoint(HTTPMethod.Delete, "/contacts/$personId", NoContent.serializer()))
    // Keyed by the same personId used in the path, undoing the true that addContact records.
    contactMembership.remember(personId, false)
}

/** Replace or clear an already-saved contact's alias only. */
suspend fun MessengerApi.replaceContactAlias(personId: String, alias: String?): SavedContact =
    client.send(
        Endpoint(
            HTTPMethod.Put,
            "/contacts/$personId/alias",
            SavedContact.serializer(),
            body = RequestBody.Json(
                contractJson.encodeToString(ReplaceContactAliasInput.serializer(), ReplaceContactAliasInput(alias))
                    .encodeToByteArray(),
            ),
        ),
    )
