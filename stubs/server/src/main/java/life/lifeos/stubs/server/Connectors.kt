// Stand-in for the program's connectors (links to outside services such as a mailbox or a calendar),
// kept in memory per account. The services' own sign-in can't be had here: this server's
// `/connectors/{service}/authorize` page stands in for the provider, as the login's provider does in
// Accounts.kt, and sends the browser straight back to the app's `<scheme>://connector` return.
// A message to the agent "connector <service>" answers with that service's card. A mail link whose
// mailbox was disconnected needs attention.
package life.lifeos.stubs.server

import java.net.URLEncoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Duration
import java.time.Instant
import java.util.Base64
import life.lifeos.core.contracts.AssignMailbox
import life.lifeos.core.contracts.CompleteConnectorAuthorization
import life.lifeos.core.contracts.ConnectorAuthorization
import life.lifeos.core.contracts.ConnectorCatalogEntry
import life.lifeos.core.contracts.ConnectorCategory
import life.lifeos.core.contracts.ConnectorCompletion
import life.lifeos.core.contracts.ConnectorCompletionReason
import life.lifeos.core.contracts.ConnectorDisconnect
import life.lifeos.core.contracts.ConnectorList
import life.lifeos.core.contracts.ConnectorResult
import life.lifeos.core.contracts.ConnectorScopeSet
import life.lifeos.core.contracts.ConnectorState
import life.lifeos.core.contracts.ConnectorView
import life.lifeos.core.contracts.ConnectorViewClient
import life.lifeos.core.contracts.MailAccount
import life.lifeos.core.contracts.MailAssignment
import life.lifeos.core.contracts.StartConnectorAuthorization
import life.lifeos.core.contracts.ConnectorArtifact
import life.lifeos.core.contracts.contractJson
import mockwebserver3.MockResponse

class Connectors {
    /** A service this server offers to connect, with the rights it may be granted. */
    private class Service(val id: String, val category: ConnectorCategory, val scopeSets: List<ConnectorScopeSet>)

    private class Link(val account: String, val scopeSet: ConnectorScopeSet?, val mailboxId: String? = null)

    /** A started authorization: the app's binding digest, and the code once the provider page sent the browser back. */
    private class Attempt(val viewer: Account, val service: String, val binding: String, val scopeSet: ConnectorScopeSet?, val expires: Instant) {
        var code: String? = null
    }

    private val services = listOf(
        Service(MAIL, ConnectorCategory.MailAndMeetings, listOf(ConnectorScopeSet.Read, ConnectorScopeSet.ReadSend, ConnectorScopeSet.ReadSendManage)),
        Service("google_calendar", ConnectorCategory.MailAndMeetings, listOf(ConnectorScopeSet.Read, ConnectorScopeSet.ReadSend)),
        Service("notion", ConnectorCategory.DocumentsAndFiles, emptyList()),
    )
    private val links = HashMap<Pair<String, String>, Link>()
    private val attempts = HashMap<String, Attempt>()
    private val random = SecureRandom()

    fun catalog(viewer: Account, mailboxes: List<MailAccount>) = ConnectorList(connectors = services.map { service ->
        val link = links[viewer.id to service.id]
        ConnectorCatalogEntry(
            account = link?.account, category = service.category, client = ConnectorViewClient.Lifeos, mailboxId = link?.mailboxId, offered = true,
            scopeSet = link?.scopeSet, scopeSets = service.scopeSets, serviceId = service.id, state = state(link, mailboxes),
        )
    })

    fun view(viewer: Account, serviceId: String, mailboxes: List<MailAccount>): ConnectorView {
        val service = service(serviceId)
        val link = links[viewer.id to service.id]
        return ConnectorView(
            account = link?.account, client = ConnectorViewClient.Lifeos, mailboxId = link?.mailboxId, offered = true, scopeSet = link?.scopeSet,
            scopeSets = service.scopeSets, serviceId = service.id, state = state(link, mailboxes),
        )
    }

    internal fun make(room: Messenger.Room, owner: Account?, kind: String, lines: List<String>): Artifacts.Made? =
        services.firstOrNull { kind == "connector" && it.id == lines.firstOrNull()?.lowercase() }?.let {
            Artifacts.Made("connector", contractJson.encodeToString(ConnectorArtifact.serializer(), ConnectorArtifact(serviceId = it.id)))
        }

    /** Starts a sign-in with the service; the address leads to the provider's stand-in page on [origin]. */
    fun authorize(viewer: Account, serviceId: String, input: StartConnectorAuthorization, origin: String): ConnectorAuthorization {
        val service = service(serviceId)
        val binding = input.appBinding ?: throw Refusal(400, "connector_binding_missing")
        if (input.scopeSet != null && input.scopeSet !in service.scopeSets) throw Refusal(400, "scope_set_invalid")
        val state = token()
        val expires = Instant.now() + LIFETIME
        attempts[state] = Attempt(viewer, service.id, binding, input.scopeSet, expires)
        val page = "$origin/api/connectors/${service.id}/authorize?state=$state"
        // Where no browser runs, the page can be opened by hand from the log.
        println("[connector] ${viewer.email} signs in with ${service.id}: $page")
        return ConnectorAuthorization(authorizationUrl = page, expiresAt = expires.toString())
    }

    /** The provider's page: it grants at once and sends the browser back to the app with a code. */
    fun providerReturn(serviceId: String, state: String?, scheme: String): String {
        val attempt = state?.let { attempts[it] }?.takeIf { it.service == serviceId && it.expires > Instant.now() }
        val back = "$scheme://connector?state=${URLEncoder.encode(state.orEmpty(), "UTF-8")}"
        if (attempt == null) return "$back&error=invalid_request"
        return "$back&code=${token().also { attempt.code = it }}"
    }

    fun complete(viewer: Account, serviceId: String, input: CompleteConnectorAuthorization): ConnectorCompletion {
        val attempt = attempts[input.state]?.takeIf { it.viewer === viewer && it.service == serviceId }
            ?: return ConnectorCompletion(result = ConnectorResult.Expired)
        val verifier = MessageDigest.getInstance("SHA-256").digest(input.bindingVerifier.toByteArray()).joinToString("") { "%02x".format(it) }
        if (verifier != attempt.binding) return ConnectorCompletion(reason = ConnectorCompletionReason.BindingMismatch, result = ConnectorResult.Failed)
        attempts.remove(input.state)
        if (input.error != null) return ConnectorCompletion(result = if (input.error == "access_denied") ConnectorResult.Denied else ConnectorResult.Failed)
        if (attempt.expires < Instant.now()) return ConnectorCompletion(result = ConnectorResult.Expired)
        if (input.code == null || input.code != attempt.code) return ConnectorCompletion(result = ConnectorResult.Failed)
        links[viewer.id to serviceId] = Link(viewer.email, attempt.scopeSet ?: service(serviceId).scopeSets.firstOrNull())
        return ConnectorCompletion(accountId = viewer.email, result = ConnectorResult.Connected)
    }

    /** Lets the agent use one of the viewer's mailboxes (from [mailboxes], the mail service's own) through the mail connector. */
    fun assign(viewer: Account, accountId: String, input: AssignMailbox, mailboxes: List<MailAccount>): MailAssignment {
        val mailbox = mailboxes.firstOrNull { it.id == accountId } ?: throw Refusal(404, "mail_account_not_found")
        if (input.scopeSet !in service(MAIL).scopeSets) throw Refusal(400, "scope_set_invalid")
        links[viewer.id to MAIL] = Link(mailbox.address, input.scopeSet, mailbox.id)
        return MailAssignment(mailbox.id, input.scopeSet)
    }

    fun disconnect(viewer: Account, serviceId: String, mailboxes: List<MailAccount>): ConnectorDisconnect {
        val revoked = links.remove(viewer.id to service(serviceId).id) != null
        return ConnectorDisconnect(revoked, view(viewer, serviceId, mailboxes))
    }

    private fun state(link: Link?, mailboxes: List<MailAccount>) = when {
        link == null -> ConnectorState.NotConnected
        link.mailboxId != null && mailboxes.none { it.id == link.mailboxId } -> ConnectorState.NeedsAttention
        else -> ConnectorState.Connected
    }

    private fun service(id: String) = services.firstOrNull { it.id == id } ?: throw Refusal(404, "connector_not_found")

    private fun token() = ByteArray(24).also(random::nextBytes).let { Base64.getUrlEncoder().withoutPadding().encodeToString(it) }

    internal companion object {
        val LIFETIME: Duration = Duration.ofMinutes(10)
        const val MAIL = "gmail"

        /** The scheme the program registers for links back into it. */
        const val URL_SCHEME = "lifeos-prod"
    }
}

internal fun StubServer.Call.connectorRoutes(connectors: Connectors): MockResponse? = with(server) {
    when {
        at("GET", "connectors") -> viewer().let { json(connectors.catalog(it, mailState.status(it).accounts).copy(agents = settings.governed(it))) }
        at("GET", "connectors", "*") -> viewer().let { json(connectors.view(it, segments[1], mailState.status(it).accounts)) }
        at("POST", "connectors", "*", "authorizations") ->
            json(connectors.authorize(viewer(), segments[1], body<StartConnectorAuthorization>(), origin))
        // The provider's page is opened by the browser, with no session of the app's.
        at("GET", "connectors", "*", "authorize") -> MockResponse.Builder().code(302)
            .setHeader("Location", connectors.providerReturn(segments[1], query("state"), Connectors.URL_SCHEME)).build()
        at("POST", "connectors", "*", "completions") -> json(connectors.complete(viewer(), segments[1], body<CompleteConnectorAuthorization>()))
        at("POST", "mail", "accounts", "*", "assignments") ->
            viewer().let { json(connectors.assign(it, segments[2], body<AssignMailbox>(), mailState.status(it).accounts)) }
        at("POST", "connectors", "*", "disconnect") -> viewer().let { json(connectors.disconnect(it, segments[1], mailState.status(it).accounts)) }
        else -> null
    }
}
