/*
 * Talks to the mail service through an ApiClient. accounts() fetches the mail status and returns
 * its accounts only when the state is Available. assign() posts a JSON AssignMailbox with the
 * scope set to one account's assignments path and decodes a MailAssignment.
 */
package life.lifeos.feature.connectorartifact.gmail

import java.net.URLEncoder

import life.lifeos.core.contracts.AssignMailbox
import life.lifeos.core.contracts.ConnectorScopeSet
import life.lifeos.core.contracts.MailAccount
import life.lifeos.core.contracts.MailAssignment
import life.lifeos.core.contracts.MailServiceState
import life.lifeos.core.contracts.MailStatus
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.RequestBody

/**
 * Keeps no state beyond the client, and exceptions from client.send aren't caught here, so they
 * reach the caller.
 */
class GmailMailboxes(private val client: ApiClient) {

    /** Mail accounts from the service; none when the service isn't available. */
    suspend fun accounts(): List<MailAccount> =
        client.send(
            Endpoint(
                method = HTTPMethod.Get,
                path = "/mail",
                decoder = MailStatus.serializer(),
                query = emptyList(),
            ),
        ).let { status ->
            if (status.state == MailServiceState.Available) status.accounts else emptyList()
        }

    /** Assigns a real mail account with the given scope set. */
    suspend fun assign(accountId: String, scopeSet: ConnectorScopeSet): MailAssignment =
        client.send(
            Endpoint(
                method = HTTPMethod.Post,
                path = "/mail/accounts/${accountId.encoded()}/assignments",
                decoder = MailAssignment.serializer(),
                body =
                    RequestBody.Json(
                        contractJson.encodeToString(
                            AssignMailbox.serializer(),
                            AssignMailbox(scopeSet = scopeSet),
                        ).encodeToByteArray(),
                    ),
            ),
        )

    /**
     * URLEncoder form-encodes, writing spaces as "+", so those become "%20" for a path segment; "a
     * b/c" gives "a%20b%2Fc". A literal "+" is already "%2B" and is left alone.
     */
    private fun String.encoded(): String =
        URLEncoder.encode(this, Charsets.UTF_8.name()).replace("+", "%20")
}
