/*
 * Wraps an ApiClient with one suspend method per mail operation. Each method builds an Endpoint
 * from a path, plus optional query items or a request body, and passes it to client.send, or to
 * client.download for attachment bytes. Account-scoped paths all come from mailbox, and thread
 * paths extend it through threadPath, so account and thread ids are encoded the same way
 * everywhere. The class holds no state besides the client.
 */
package life.lifeos.feature.mail

import java.net.URLEncoder
import life.lifeos.core.contracts.ChangeMailLabels
import life.lifeos.core.contracts.MailAttachment
import life.lifeos.core.contracts.MailChangeRequest
import life.lifeos.core.contracts.MailDisconnectConsequences
import life.lifeos.core.contracts.MailDisconnectRequest
import life.lifeos.core.contracts.MailDisconnectResult
import life.lifeos.core.contracts.MailLabelList
import life.lifeos.core.contracts.MailSendResult
import life.lifeos.core.contracts.MailStatus
import life.lifeos.core.contracts.MailThread
import life.lifeos.core.contracts.MailThreadLabels
import life.lifeos.core.contracts.MailThreadPage
import life.lifeos.core.contracts.MailUnreadCounts
import life.lifeos.core.contracts.SendMail
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPStream
import life.lifeos.core.network.NoContent
import life.lifeos.core.network.URLQueryItem

/**
 * Typed client for the Mail endpoints. Account-scoped paths take the account id,
 * URL-encoded as a path segment.
 */
class MailApi(private val client: ApiClient) {

    suspend fun status(): MailStatus = client.send(Endpoint.get("/mail"))

    suspend fun unread(): MailUnreadCounts = client.send(Endpoint.get("/mail/unread"))

    suspend fun labels(accountId: String): MailLabelList =
        client.send(Endpoint.get("${mailbox(accountId)}/labels"))

    /**
     * Only the ThreadQuery fields that are set become query parameters; see queryItems.
     */
    suspend fun threads(accountId: String, query: ThreadQuery): MailThreadPage =
        client.send(Endpoint.get("${mailbox(accountId)}/threads", queryItems(query)))

    suspend fun thread(accountId: String, threadId: String): MailThread =
        client.send(Endpoint.get(threadPath(accountId, threadId)))

    /** Posts an empty JSON object to the thread's read endpoint. */
    suspend fun markRead(accountId: String, threadId: String) {
        // The value returned by send is dropped, so callers get Unit and only learn of failure
        // through whatever send throws.
        client.send(Endpoint.post<NoContent>("${threadPath(accountId, threadId)}/read"))
    }

    suspend fun send(accountId: String, mail: SendMail): MailSendResult =
        client.send(Endpoint.post("${mailbox(accountId)}/messages", mail))

    /**
     * The clientRequestId goes out as a query parameter here, whereas disconnect sends its data in
     * the request body.
     */
    suspend fun disconnectConsequences(
        accountId: String,
        clientRequestId: String,
    ): MailDisconnectConsequences =
        client.send(
            Endpoint.get(
                "${mailbox(accountId)}/disconnect-consequences",
                listOf(URLQueryItem("clientRequestId", clientRequestId)),
            )
        )

    suspend fun disconnect(
        accountId: String,
        request: MailDisconnectRequest,
    ): MailDisconnectResult =
        client.send(Endpoint.post("${mailbox(accountId)}/disconnect", request))

    /** Attachment bytes are streamed through [ApiClient.download]. */
    suspend fun attachment(
        accountId: String,
        messageId: String,
        file: MailAttachment,
    ): HTTPStream =
        client.download(
            Endpoint.get<NoContent>(
                "${mailbox(accountId)}/messages/${messageId.encoded()}/attachments/${file.id.encoded()}",
                listOf(URLQueryItem("name", file.name)),
            )
        )

    suspend fun relabel(accountId: String, threadId: String, change: ChangeMailLabels): MailThreadLabels =
        client.send(Endpoint.post("${threadPath(accountId, threadId)}/labels", change))

    /**
     * Trash and untrash send the same body shape, a MailChangeRequest carrying only the
     * clientRequestId. Like relabel, they return the thread's resulting labels.
     */
    suspend fun trash(accountId: String, threadId: String, clientRequestId: String): MailThreadLabels =
        client.send(Endpoint.post("${threadPath(accountId, threadId)}/trash", MailChangeRequest(clientRequestId)))

    suspend fun untrash(accountId: String, threadId: String, clientRequestId: String): MailThreadLabels =
        client.send(Endpoint.post("${threadPath(accountId, threadId)}/untrash", MailChangeRequest(clientRequestId)))

    /**
     * For example, the account id "a+b c" becomes "/mail/accounts/a%2Bb%20c". The literal '+' is
     * escaped to %2B before the space's '+' is rewritten, so the two stay distinct.
     */
    private fun mailbox(accountId: String): String = "/mail/accounts/${accountId.encoded()}"

    private fun threadPath(accountId: String, threadId: String): String =
        "${mailbox(accountId)}/threads/${threadId.encoded()}"

    /**
     * listOfNotNull drops unset fields, and the search text is sent under the name "q". For
     * example, label "inbox", no search and cursor "c1" give label=inbox and cursor=c1, in that
     * order.
     */
    private fun queryItems(query: ThreadQuery): List<URLQueryItem> = listOfNotNull(
        query.label?.let { URLQueryItem("label", it) },
        query.search?.let { URLQueryItem("q", it) },
        query.cursor?.let { URLQueryItem("cursor", it) },
    )

    /** Form-encodes the value, then turns '+' into "%20" so it is valid as a path segment. */
    private fun String.encoded(): String =
        URLEncoder.encode(this, Charsets.UTF_8.name()).replace("+", "%20")
}
