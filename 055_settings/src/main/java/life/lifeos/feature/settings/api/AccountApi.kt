/*
 * Wraps the account routes around one shared ApiClient. Each method builds an Endpoint from an
 * HTTP method, a path and the serializer for the expected response, then suspends on client.send.
 * Reads are bodyless GETs. Writes encode their input with contractJson, turn the JSON text into
 * UTF-8 bytes and wrap those bytes in RequestBody.Json. The methods share no state beyond the
 * client and need no call order.
 */
package life.lifeos.feature.settings.api

import life.lifeos.core.contracts.AccountDeletionRequest
import life.lifeos.core.contracts.AccountSettings
import life.lifeos.core.contracts.ChangePassword
import life.lifeos.core.contracts.DeliveryProfile
import life.lifeos.core.contracts.SelfAccountIdentity
import life.lifeos.core.contracts.UpdateAccountSettings
import life.lifeos.core.contracts.UpdateDeliveryProfile
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.NoContent
import life.lifeos.core.network.RequestBody

/**
 * Holds nothing but the client and catches nothing, so any failure from client.send reaches the
 * caller unchanged.
 */
class AccountApi(private val client: ApiClient) {
    /**
     * Sends a bodyless GET and decodes the reply with the SelfAccountIdentity serializer.
     */
    suspend fun identity(): SelfAccountIdentity = client.send(
        Endpoint(HTTPMethod.Get, "/account/identity", SelfAccountIdentity.serializer()),
    )

    /**
     * Reads from the same path that updateSettings PUTs to, and both decode into AccountSettings.
     */
    suspend fun settings(): AccountSettings = client.send(
        Endpoint(HTTPMethod.Get, "/account/settings", AccountSettings.serializer()),
    )

    /** PUTs the given settings update and returns the resulting settings. */
    suspend fun updateSettings(update: UpdateAccountSettings): AccountSettings =
        client.send(
            Endpoint(
                HTTPMethod.Put, "/account/settings", AccountSettings.serializer(),
                body = RequestBody.Json(
                    contractJson.encodeToString(
                        UpdateAccountSettings.serializer(),
                        update,
                    ).encodeToByteArray(),
                ),
            ),
        )

    /**
     * Reads the path that updateDeliveryProfile PUTs to, so a read after an update should return
     * the same DeliveryProfile shape.
     */
    suspend fun deliveryProfile(): DeliveryProfile = client.send(
        Endpoint(HTTPMethod.Get, "/account/delivery-profile", DeliveryProfile.serializer()),
    )

    /** PUTs the given delivery profile update and returns the resulting profile. */
    suspend fun updateDeliveryProfile(update: UpdateDeliveryProfile): DeliveryProfile =
        client.send(
            Endpoint(
                HTTPMethod.Put,
                "/account/delivery-profile",
                DeliveryProfile.serializer(),
                body = RequestBody.Json(
                    contractJson.encodeToString(
                        UpdateDeliveryProfile.serializer(),
                        update,
                    ).encodeToByteArray(),
                ),
            ),
        )

    /** Changes the account password; the response carries no content. */
    suspend fun changePassword(change: ChangePassword) {
        // Passing the NoContent serializer tells the client not to expect a response body; the
        // send result is dropped, so the function returns Unit and signals failure only by
        // throwing.
        client.send(
            Endpoint(
                HTTPMethod.Post,
                "/account/password",
                NoContent.serializer(),
                body = RequestBody.Json(
                    contractJson.encodeToString(ChangePassword.serializer(), change)
                        .encodeToByteArray(),
                ),
            ),
        )
    }

    /** Requests deletion of the account; the response carries no content. */
    suspend fun requestDeletion(request: AccountDeletionRequest) {
        // Follows the same bodyful POST pattern as changePassword, but posts to the deletion path
        // with an AccountDeletionRequest payload.
        client.send(
            Endpoint(
                HTTPMethod.Post,
                "/account/deletion",
                NoContent.serializer(),
                body = RequestBody.Json(
                    contractJson.encodeToString(
                        AccountDeletionRequest.serializer(),
                        request,
                    ).encodeToByteArray(),
                ),
            ),
        )
    }
}
