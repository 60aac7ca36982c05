package life.lifeos.core.sync

import life.lifeos.core.contracts.BlockedPeopleList
import life.lifeos.core.contracts.PersonBlock
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.NoContent
import life.lifeos.core.network.RequestBody

/** Block a person for the caller and return the resulting block. */
suspend fun MessengerApi.blockPerson(personId: String): PersonBlock =
    client.send(
        Endpoint(
            HTTPMethod.Put,
            "/people/$personId/block",
            PersonBlock.serializer(),
            body = RequestBody.EmptyObject,
        ),
    )

/** Unblock one person. */
suspend fun MessengerApi.unblockPerson(personId: String) {
    // Unlike blockPerson, this sends no body and discards the reply. Callers learn only whether
    // the request completed or threw.
    client.send(Endpoint(HTTPMethod.Delete, "/people/$personId/block", NoContent.serializer()))
}

/** List the caller's active blocks. */
suspend fun MessengerApi.blockedPeople(): BlockedPeopleList =
    client.send(Endpoint(HTTPMethod.Get, "/people/blocked", BlockedPeopleList.serializer(), query = emptyList()))
