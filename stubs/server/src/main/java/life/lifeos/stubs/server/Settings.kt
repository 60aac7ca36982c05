// Local stand-in for the program's server (which can't be had here): each account's own settings,
// kept in memory: its identity and messenger profile (with its avatar's revision), the time zone,
// the delivery profile, the preferences that follow the account across devices (written
// compare-and-swap on their revision), the AI-data consent, the invitations it sent (mailed as the
// server would), its owner secrets (named values kept here and never sent back, with the hosts and
// the rules that let agents use them), its password, its sessions and its deletion. Billing is not rebuilt: every account has a zero balance and no
// paid plan. Also what the stand-in agent asks of the owner's settings in a chat: a setting card
// ("setting privacy; readReceiptsVisible=false", "setting appearance; theme=dark"), decided at
// its revision and, for the surfaces kept here (privacy, timezone), applied and undone here; and a
// secret request ("secret github; the token for the release job; email"), whose value lands in
// the owner secrets under the service's name. And its links to outside agents (Hermes peers):
// each gets a connect code and a token to hand to the peer, and turns active once the peer's
// address is set; no peer ever calls in here. Outside agent boxes (Hermes integrations) get a
// code and a bootstrap token too. The box is an outside program: its own call, `POST /api/hermes/connect`
// with the code and the agents it announces by name (made by hand or by a test, as a box would),
// connects it; the owner then picks the agents to link, each with its ceiling and its own
// external-agent room. The links that allow groups can be added to a group (`/rooms/{id}/external-agents`),
// and a connected box puts its kind on the governed agents' shelf of the connector catalogue.
package life.lifeos.stubs.server

import java.time.Duration
import java.time.Instant
import java.util.UUID
import mockwebserver3.MockResponse
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import life.lifeos.core.contracts.CreateHermesLink
import life.lifeos.core.contracts.RoomMemberRole
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.contracts.RoomInfoKind
import life.lifeos.core.contracts.RoomInfoExternalAgent
import life.lifeos.core.contracts.RoomExternalAgentSectionIntegration
import life.lifeos.core.contracts.RoomExternalAgentSection
import life.lifeos.core.contracts.RoomExternalAgentResponse
import life.lifeos.core.contracts.RoomExternalAgentList
import life.lifeos.core.contracts.RoomExternalAgent
import life.lifeos.core.contracts.HermesSelfDescribedAgent
import life.lifeos.core.contracts.HermesAvailableAgentReach
import life.lifeos.core.contracts.HermesAvailableAgent
import life.lifeos.core.contracts.ConnectorAgentSection
import life.lifeos.core.contracts.ConnectedHermes
import life.lifeos.core.contracts.ConnectHermes
import life.lifeos.core.contracts.AddRoomExternalAgent
import life.lifeos.core.contracts.CreatedHermesLink
import life.lifeos.core.contracts.FillSecretRequest
import life.lifeos.core.contracts.CreateHermesIntegration
import life.lifeos.core.contracts.CreatedHermesIntegration
import life.lifeos.core.contracts.HermesAvailableAgents
import life.lifeos.core.contracts.HermesConnectCode
import life.lifeos.core.contracts.HermesIntegration
import life.lifeos.core.contracts.HermesIntegrationBootstrapToken
import life.lifeos.core.contracts.HermesIntegrationKind
import life.lifeos.core.contracts.HermesIntegrationList
import life.lifeos.core.contracts.PutHermesIntegrationDefault
import life.lifeos.core.contracts.PutHermesIntegrationPause
import life.lifeos.core.contracts.SelectHermesIntegrationAgents
import life.lifeos.core.contracts.HermesLink
import life.lifeos.core.contracts.HermesLinkAvailability
import life.lifeos.core.contracts.HermesLinkList
import life.lifeos.core.contracts.HermesLinkOutboundPauseReason
import life.lifeos.core.contracts.HermesLinkState
import life.lifeos.core.contracts.HermesLinkToken
import life.lifeos.core.contracts.PutHermesLinkCeiling
import life.lifeos.core.contracts.PutHermesLinkPause
import life.lifeos.core.contracts.PutHermesLinkPeer
import life.lifeos.core.contracts.SecretRequestArtifact
import life.lifeos.core.contracts.SecretRequestField
import life.lifeos.core.contracts.SecretRequestResponse
import life.lifeos.core.contracts.SecretRequestState
import life.lifeos.core.contracts.SecretRequestTargetOwnerSecretLabel
import life.lifeos.core.contracts.SecretRequestView
import life.lifeos.core.contracts.SettingApplier
import life.lifeos.core.contracts.SettingArtifact
import life.lifeos.core.contracts.SettingArtifactView
import life.lifeos.core.contracts.SettingChoice
import life.lifeos.core.contracts.SettingChoiceRequest
import life.lifeos.core.contracts.SettingState
import life.lifeos.core.contracts.SettingSurface
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.contracts.AccountPreferences
import life.lifeos.core.contracts.AccountDeletionRequest
import life.lifeos.core.contracts.AccountSettings
import life.lifeos.core.contracts.AvatarRevisionReceipt
import life.lifeos.core.contracts.ChangePassword
import life.lifeos.core.contracts.CreateInvitation
import life.lifeos.core.contracts.CreateOwnerSecretLabelInput
import life.lifeos.core.contracts.CreateOwnerSecretRuleInput
import life.lifeos.core.contracts.DeliveryProfile
import life.lifeos.core.contracts.Invitation
import life.lifeos.core.contracts.InvitationList
import life.lifeos.core.contracts.InvitationState
import life.lifeos.core.contracts.SubscriptionPlan
import life.lifeos.core.contracts.TenantBilling
import life.lifeos.core.contracts.TenantSubscription
import life.lifeos.core.contracts.TenantSubscriptionStatus
import life.lifeos.core.contracts.UpdateDeliveryProfile
import life.lifeos.core.contracts.UpdateMessengerProfile
import life.lifeos.core.contracts.MessengerProfile
import life.lifeos.core.contracts.OwnerSecretLabel
import life.lifeos.core.contracts.OwnerSecretRule
import life.lifeos.core.contracts.OwnerSecretsView
import life.lifeos.core.contracts.SetOwnerSecretHostsInput
import life.lifeos.core.contracts.SetOwnerSecretValueInput
import life.lifeos.core.contracts.SelfAccountIdentity
import life.lifeos.core.contracts.UpdateAccountPreferences
import life.lifeos.core.contracts.UpdateAccountSettings

/** [mail] sends what the server would e-mail: here, the invitations. */
class Settings(private val mail: (String) -> Unit = {}) {
    private class Own {
        var settings = AccountSettings(revision = "1")
        var preferences = AccountPreferences(revision = "1")
        var consentAt: Instant? = null
        var consent = false
        var handle: String? = null
        var groupInvitable = true
        var messagePreviewVisible = true
        var presenceVisible = true
        var readReceiptsVisible = true
        var avatarRevision: String? = null
        var delivery = DeliveryProfile(places = emptyList(), revision = "1")
        val invitations = ArrayList<Invitation>()
        val secrets = LinkedHashMap<String, Pair<OwnerSecretLabel, String?>>()
        val rules = LinkedHashMap<String, OwnerSecretRule>()
        val links = LinkedHashMap<String, HermesLink>()
        val linkRequests = HashMap<String, String>()
        val boxes = LinkedHashMap<String, HermesIntegration>()

        /** The agents each connected box announced, by box id. */
        val announced = HashMap<String, List<HermesSelfDescribedAgent>>()
        val balanceCents = 0.0
    }

    private val own = HashMap<String, Own>()

    /** The boxes' live connect codes: the code, to the owner, the box id and the end of its life. */
    private val boxCodes = HashMap<String, Triple<Account, String, Instant>>()

    /** The outside agents added to each group: room id, to link id, to who added it and when. */
    private val inGroups = HashMap<String, LinkedHashMap<String, Pair<Account, Instant>>>()

    /** A setting card the agent posted: its payload as decided so far, for the one who asked. */
    private class Card(var artifact: SettingArtifact, val asker: String?) {
        var revision = 1L
        val decided = HashSet<String>()
    }

    private val cards = HashMap<String, Card>()
    /** The surfaces kept in other files (group, chat-agent, plan): read and written there, at the target the values name. */
    internal val kept = HashMap<String, Pair<(Account, Map<String, JsonElement>) -> Map<String, JsonElement>, (Account, Map<String, JsonElement>) -> Unit>>()
    private val secretRequests = LinkedHashMap<String, SecretRequestView>()
    private val secretAskers = HashMap<String, String>()

    fun identity(viewer: Account) = SelfAccountIdentity(email = viewer.email, hasPassword = viewer.password != null)

    fun profile(viewer: Account) = of(viewer).let {
        MessengerProfile(
            avatarRevision = it.avatarRevision, displayName = viewer.displayName, groupInvitable = it.groupInvitable,
            handle = it.handle, id = viewer.id, messagePreviewVisible = it.messagePreviewVisible,
            presenceVisible = it.presenceVisible, readReceiptsVisible = it.readReceiptsVisible,
        )
    }

    /** Saves the fields the update carries; a handle another account holds is refused. */
    fun updateProfile(viewer: Account, update: UpdateMessengerProfile): MessengerProfile {
        val name = update.displayName.trim()
        if (name.isEmpty()) throw Refusal(400, "validation_failed")
        val handle = update.handle?.trim()?.removePrefix("@")?.lowercase()?.takeIf { it.isNotEmpty() }
        if (handle != null && own.any { (id, it) -> id != viewer.id && it.handle == handle }) throw Refusal(409, "handle_taken")
        val mine = of(viewer)
        viewer.displayName = name
        if (update.handle != null) mine.handle = handle
        update.groupInvitable?.let { mine.groupInvitable = it }
        update.messagePreviewVisible?.let { mine.messagePreviewVisible = it }
        update.presenceVisible?.let { mine.presenceVisible = it }
        update.readReceiptsVisible?.let { mine.readReceiptsVisible = it }
        return profile(viewer)
    }

    /** A new avatar, or none, if [expected] (the `If-Match` header) is the current revision. */
    fun replaceAvatar(viewer: Account, expected: String?, upload: Boolean): AvatarRevisionReceipt {
        val mine = of(viewer)
        if ((expected ?: "null") != (mine.avatarRevision ?: "null")) throw Refusal(409, "avatar_changed")
        mine.avatarRevision = if (upload) UUID.randomUUID().toString() else null
        return AvatarRevisionReceipt(mine.avatarRevision)
    }

    fun delivery(viewer: Account): DeliveryProfile = of(viewer).delivery

    fun updateDelivery(viewer: Account, update: UpdateDeliveryProfile): DeliveryProfile {
        val mine = of(viewer)
        if (update.expectedRevision != mine.delivery.revision) throw Refusal(409, "delivery_profile_changed")
        mine.delivery = DeliveryProfile(
            address = update.address, notes = update.notes, payment = update.payment, places = update.places,
            revision = next(mine.delivery.revision), selectedPlaceId = update.selectedPlaceId, service = update.service,
        )
        return mine.delivery
    }

    /** The current password must match (an account without one has none to give); the new one is checked. */
    fun changePassword(viewer: Account, change: ChangePassword) {
        if (viewer.password != null && viewer.password != change.currentPassword) throw Refusal(400, "current_password_invalid")
        if (change.newPassword.length !in MIN_PASSWORD..MAX_PASSWORD || change.newPassword != change.confirmation) {
            throw Refusal(400, "password_invalid", mapOf("min" to JsonPrimitive(MIN_PASSWORD), "max" to JsonPrimitive(MAX_PASSWORD)))
        }
        viewer.password = change.newPassword
    }

    fun checkDeletion(request: AccountDeletionRequest) {
        if (request.confirmation != "DELETE-ACCOUNT") throw Refusal(400, "confirmation_required")
    }

    fun subscription(viewer: Account, tenantId: String): TenantSubscription {
        if (tenantId != tenantOf(viewer)) throw Refusal(403, "forbidden")
        return TenantSubscription(
            plan = SubscriptionPlan(enabled = true, id = "free", title = "Free"),
            status = TenantSubscriptionStatus.Active, tenantId = tenantId, usedToday = 0.0,
        )
    }

    fun billing(viewer: Account) = TenantBilling(agents = emptyList(), balanceCents = of(viewer).balanceCents)

    fun invitations(viewer: Account) = InvitationList(of(viewer).invitations.toList())

    fun invite(viewer: Account, input: CreateInvitation): Invitation {
        val email = input.email.trim().lowercase()
        if (!email.matches(Regex("[^@\\s]+@[^@\\s]+"))) throw Refusal(400, "invalid_email")
        val now = Instant.now()
        return Invitation(now.toString(), email, (now + invitationLifetime).toString(), UUID.randomUUID().toString(), InvitationState.Pending)
            .also { of(viewer).invitations += it; invitationMail(viewer, it) }
    }

    private fun invitationMail(viewer: Account, invitation: Invitation) =
        mail("To: ${invitation.email}\nSubject: ${viewer.displayName} invites you\n\n${viewer.displayName} (${viewer.email}) invites you to sign up. The invitation is valid until ${invitation.expiresAt}.")

    /** A pending invitation sent again lasts anew; a revoked one is kept, as revoked. */
    fun changeInvitation(viewer: Account, id: String, revoke: Boolean): Invitation {
        val list = of(viewer).invitations
        val index = list.indexOfFirst { it.id == id }.takeIf { it >= 0 } ?: throw Refusal(404, "invitation_not_found")
        if (list[index].state != InvitationState.Pending) throw Refusal(409, "invitation_not_pending")
        list[index] = if (revoke) list[index].copy(state = InvitationState.Revoked)
        else list[index].copy(expiresAt = (Instant.now() + invitationLifetime).toString()).also { invitationMail(viewer, it) }
        return list[index]
    }

    fun secrets(viewer: Account) = of(viewer).let { mine ->
        OwnerSecretsView(envSupported = true, labels = mine.secrets.values.map { it.first }, rules = mine.rules.values.toList(), supported = true)
    }

    /** A new named secret, with no value yet; names are unique per account. */
    fun createSecret(viewer: Account, input: CreateOwnerSecretLabelInput): OwnerSecretLabel {
        val name = input.label.trim()
        val mine = of(viewer)
        if (name.isEmpty()) throw Refusal(400, "validation_failed")
        if (mine.secrets.values.any { it.first.label.equals(name, ignoreCase = true) }) throw Refusal(409, "owner_secret_label_exists")
        val label = OwnerSecretLabel(createdAt = Instant.now().toString(), hasValue = false, hosts = emptyList(), id = UUID.randomUUID().toString(), label = name)
        mine.secrets[label.id] = label to null
        return label
    }

    /** Sets (or with null clears) a secret's value; the value itself is never answered back. */
    fun setSecretValue(viewer: Account, id: String, value: SetOwnerSecretValueInput?): OwnerSecretLabel {
        val (label, _) = secret(viewer, id)
        if (value != null && value.value.isEmpty()) throw Refusal(400, "validation_failed")
        val changed = label.copy(hasValue = value != null, valueSetAt = value?.let { Instant.now().toString() })
        of(viewer).secrets[id] = changed to value?.value
        return changed
    }

    fun setSecretHosts(viewer: Account, id: String, input: SetOwnerSecretHostsInput): OwnerSecretLabel {
        val (label, value) = secret(viewer, id)
        val changed = label.copy(hosts = input.hosts.map { it.trim().lowercase() }.filter { it.isNotEmpty() }.distinct())
        of(viewer).secrets[id] = changed to value
        return changed
    }

    fun deleteSecret(viewer: Account, id: String) {
        secret(viewer, id)
        val mine = of(viewer)
        mine.secrets.remove(id)
        mine.rules.values.removeIf { it.labelId == id }
    }

    fun createRule(viewer: Account, input: CreateOwnerSecretRuleInput): OwnerSecretRule {
        secret(viewer, input.labelId)
        if (input.tool.isBlank()) throw Refusal(400, "validation_failed")
        val rule = OwnerSecretRule(
            agentId = input.agentId, createdAt = Instant.now().toString(), env = input.env, expiresAt = input.expiresAt,
            id = UUID.randomUUID().toString(), labelId = input.labelId, roomId = input.roomId, scope = input.scope, tool = input.tool.trim(),
        )
        of(viewer).rules[rule.id] = rule
        return rule
    }

    fun deleteRule(viewer: Account, id: String) {
        of(viewer).rules.remove(id) ?: throw Refusal(404, "owner_secret_rule_not_found")
    }

    private fun secret(viewer: Account, id: String) = of(viewer).secrets[id] ?: throw Refusal(404, "owner_secret_not_found")

    fun links(viewer: Account) = HermesLinkList(of(viewer).links.values.filter { it.state != HermesLinkState.Revoked && it.integrationId == null })

    /** A new link, still pending, with its first connect code; a repeated request gets the link without a new code. */
    fun createLink(viewer: Account, input: CreateHermesLink, roomId: String): CreatedHermesLink {
        val mine = of(viewer)
        mine.linkRequests[input.clientRequestId]?.let { return CreatedHermesLink(link = mine.links.getValue(it)) }
        val name = input.name.trim()
        if (name.isEmpty()) throw Refusal(400, "validation_failed")
        val id = UUID.randomUUID().toString()
        val link = HermesLink(
            availableToAgents = false, createdAt = Instant.now().toString(), id = id, name = name, roomId = roomId,
            slug = name.lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-') + "-" + id.take(4), state = HermesLinkState.Pending,
        )
        mine.links[id] = link
        mine.linkRequests[input.clientRequestId] = id
        return CreatedHermesLink(linkCode(viewer, id), link)
    }

    /** A code to connect the link (again); the connection in force stays until the link is revoked. */
    fun linkCode(viewer: Account, id: String): HermesConnectCode =
        link(viewer, id).let { HermesConnectCode(UUID.randomUUID().toString().take(8).uppercase(), (Instant.now() + codeLifetime).toString()) }

    fun linkToken(viewer: Account, id: String, origin: String) =
        HermesLinkToken("$origin/a2a/${link(viewer, id).slug}", UUID.randomUUID().toString().replace("-", ""))

    /** The peer's address and token make the link active; without them it is pending again. */
    fun linkPeer(viewer: Account, id: String, peer: PutHermesLinkPeer?): HermesLink {
        val url = peer?.url?.let { runCatching { java.net.URI(it.trim()) }.getOrNull() }
        if (peer != null && (url?.host == null || url.scheme !in setOf("http", "https") || peer.token.isBlank())) throw Refusal(400, "validation_failed")
        return changeLink(viewer, id) {
            it.copy(peerUrl = url?.toString(), peerName = url?.host, claimedAt = url?.let { Instant.now().toString() },
                state = if (url == null) HermesLinkState.Pending else HermesLinkState.Active)
        }
    }

    fun linkAvailability(viewer: Account, id: String, input: HermesLinkAvailability) = changeLink(viewer, id) { it.copy(availableToAgents = input.availableToAgents) }

    /** A new ceiling, if [PutHermesLinkCeiling.revision] is the one in force. */
    fun linkCeiling(viewer: Account, id: String, input: PutHermesLinkCeiling) = changeLink(viewer, id) {
        if (input.revision != (it.ceilingRevision ?: 0.0).toLong()) throw Refusal(409, "hermes_link_ceiling_conflict")
        it.copy(ceiling = input.ceiling, ceilingRevision = input.revision + 1.0)
    }

    fun linkPause(viewer: Account, id: String, input: PutHermesLinkPause) = changeLink(viewer, id) {
        val outbound = input.outbound ?: it.outboundPaused
        it.copy(
            inboundPaused = input.inbound ?: it.inboundPaused, outboundPaused = outbound,
            outboundPauseReason = if (outbound == true) HermesLinkOutboundPauseReason.Owner else null,
        )
    }

    /** Revokes the link; revoking it again answers the revoked link. */
    fun revokeLink(viewer: Account, id: String) = changeLink(viewer, id, revoked = true) {
        it.copy(state = HermesLinkState.Revoked, revokedAt = it.revokedAt ?: Instant.now().toString(), peerUrl = null, peerName = null, availableToAgents = false)
    }

    private fun link(viewer: Account, id: String, revoked: Boolean = false) =
        of(viewer).links[id]?.takeIf { revoked || it.state != HermesLinkState.Revoked } ?: throw Refusal(404, "hermes_link_not_found")

    private fun changeLink(viewer: Account, id: String, revoked: Boolean = false, change: (HermesLink) -> HermesLink): HermesLink =
        change(link(viewer, id, revoked)).also { of(viewer).links[id] = it }

    fun boxes(viewer: Account) = HermesIntegrationList(of(viewer).boxes.values.filter { it.state != HermesLinkState.Revoked }.map { withLinks(viewer, it) })

    /** A new box, pending until it claims its code; a repeated request gets the box without a new code. */
    fun createBox(viewer: Account, input: CreateHermesIntegration): CreatedHermesIntegration {
        val mine = of(viewer)
        mine.linkRequests[input.clientRequestId]?.let { return CreatedHermesIntegration(integration = box(viewer, it)) }
        val name = input.name.trim()
        if (name.isEmpty()) throw Refusal(400, "validation_failed")
        val box = HermesIntegration(
            createdAt = Instant.now().toString(), id = UUID.randomUUID().toString(), inboundPaused = false, kind = HermesIntegrationKind.Hermes,
            links = emptyList(), name = name, outboundPaused = false, state = HermesLinkState.Pending,
        )
        mine.boxes[box.id] = box
        mine.linkRequests[input.clientRequestId] = box.id
        return CreatedHermesIntegration(boxCode(viewer, box.id), box)
    }

    fun boxCode(viewer: Account, id: String): HermesConnectCode = box(viewer, id).let {
        val code = HermesConnectCode(UUID.randomUUID().toString().take(8).uppercase(), (Instant.now() + codeLifetime).toString())
        boxCodes[code.code] = Triple(viewer, id, Instant.parse(code.expiresAt))
        code
    }

    fun bootstrapToken(viewer: Account, id: String, origin: String) =
        box(viewer, id).let { HermesIntegrationBootstrapToken(UUID.randomUUID().toString().replace("-", ""), "$origin/api/hermes/connect") }

    /**
     * The box's own call: it claims a live code once, tells where it listens (none: it only calls
     * out, so its agents can't be written to) and announces its agents, which the owner then picks from.
     */
    fun connectBox(input: ConnectHermes, origin: String): ConnectedHermes {
        val (owner, id, until) = boxCodes.remove(input.code.trim().uppercase()) ?: throw Refusal(404, "hermes_code_invalid")
        if (Instant.now().isAfter(until)) throw Refusal(410, "hermes_code_expired")
        val agents = input.agents.orEmpty().distinctBy { it.slug }
        if (agents.any { it.name.isBlank() || it.slug.isBlank() }) throw Refusal(400, "validation_failed")
        of(owner).announced[id] = agents
        val box = changeBox(owner, id) {
            it.copy(state = HermesLinkState.Active, connectedAt = Instant.now().toString(), baseUrl = input.peerUrl?.takeIf(String::isNotBlank),
                agentCatalog = true, selectionPending = agents.isNotEmpty())
        }
        return ConnectedHermes("$origin/a2a/${box.id}", box.id, UUID.randomUUID().toString().replace("-", ""))
    }

    /** The agents the box announced, with the link of each one already picked. */
    fun boxAgents(viewer: Account, id: String) = box(viewer, id).let { box ->
        HermesAvailableAgents(of(viewer).announced[id].orEmpty().mapIndexed { at, agent ->
            HermesAvailableAgent(agent.description, box.links.firstOrNull { it.agentSlug == agent.slug }?.id, agent.name,
                if (box.baseUrl == null) HermesAvailableAgentReach.BehindNat else HermesAvailableAgentReach.Ok, at == 0, agent.slug)
        }, id, box.connectedAt)
    }

    /** Links the picked agents (an announced slug each), each with its ceiling and an external-agent room made by [room]. */
    internal fun selectBoxAgents(viewer: Account, id: String, input: SelectHermesIntegrationAgents, room: (String) -> Messenger.Room): HermesIntegration {
        val mine = of(viewer)
        val box = box(viewer, id)
        val announced = mine.announced[id].orEmpty()
        val picked = input.agents.map { choice -> (announced.firstOrNull { it.slug == choice.slug } ?: throw Refusal(409, "hermes_integration_agent_unknown")) to choice.ceiling }
        picked.forEach { (agent, ceiling) ->
            val old = box.links.firstOrNull { it.agentSlug == agent.slug }
            val link = old?.copy(ceiling = ceiling, ceilingRevision = (old.ceilingRevision ?: 0.0) + 1) ?: UUID.randomUUID().toString().let { linkId ->
                val made = room(agent.name)
                HermesLink(
                    agentSlug = agent.slug, availableToAgents = false, ceiling = ceiling, ceilingRevision = 0.0, claimedAt = Instant.now().toString(),
                    createdAt = Instant.now().toString(), id = linkId, integrationId = id, isDefault = box.links.isEmpty() && agent == picked.first().first,
                    name = agent.name, peerUrl = box.baseUrl, roomId = made.id, slug = agent.slug + "-" + linkId.take(4), state = HermesLinkState.Active,
                ).also { made.externalAgent = RoomInfoExternalAgent(integrationId = id, integrationName = box.name, isDefault = it.isDefault == true, kind = box.kind, linkId = linkId) }
            }
            mine.links[link.id] = link
        }
        return changeBox(viewer, id) { it.copy(selectionPending = false) }
    }

    fun boxDefault(viewer: Account, id: String, input: PutHermesIntegrationDefault): HermesIntegration =
        box(viewer, id).takeIf { box -> box.links.any { it.id == input.linkId } } ?: throw Refusal(404, "hermes_link_not_found")

    fun boxPause(viewer: Account, id: String, input: PutHermesIntegrationPause) = changeBox(viewer, id) {
        it.copy(inboundPaused = input.inbound ?: it.inboundPaused, outboundPaused = input.outbound ?: it.outboundPaused)
    }

    fun revokeBox(viewer: Account, id: String) = changeBox(viewer, id, revoked = true) {
        it.copy(state = HermesLinkState.Revoked, revokedAt = it.revokedAt ?: Instant.now().toString())
    }

    private fun box(viewer: Account, id: String, revoked: Boolean = false) =
        of(viewer).boxes[id]?.takeIf { revoked || it.state != HermesLinkState.Revoked }?.let { withLinks(viewer, it) } ?: throw Refusal(404, "hermes_integration_not_found")

    private fun changeBox(viewer: Account, id: String, revoked: Boolean = false, change: (HermesIntegration) -> HermesIntegration) =
        change(box(viewer, id, revoked)).also { of(viewer).boxes[id] = it }

    /** The box with its links as they stand (they change through `/hermes-links/{id}`). */
    private fun withLinks(viewer: Account, box: HermesIntegration) = box.copy(links = of(viewer).links.values.filter { it.integrationId == box.id })

    /** The governed agents' shelf: one section per kind of connected box, opening the settings section that governs it. */
    fun governed(viewer: Account) = of(viewer).boxes.values.filter { it.state == HermesLinkState.Active }.map { it.kind.raw }.distinct()
        .map { ConnectorAgentSection(it, "/settings?section=hermes") }

    /** The outside agents in [room], by box, and the viewer's links that may still join it: live, allowed in groups, and not in it yet. */
    internal fun groupAgents(viewer: Account, room: Messenger.Room): RoomExternalAgentList {
        val shown = inGroups[room.id].orEmpty().mapNotNull { (linkId, added) ->
            val link = of(added.first).links[linkId]?.takeIf { it.state != HermesLinkState.Revoked } ?: return@mapNotNull null
            val box = of(added.first).boxes[link.integrationId]?.takeIf { it.state != HermesLinkState.Revoked } ?: return@mapNotNull null
            box to RoomExternalAgent(added.second.toString(), link.name, linkId, added.first.id == viewer.id, added.first.displayName, "mentions")
        }
        val addable = of(viewer).links.values.filter { link ->
            link.state == HermesLinkState.Active && link.ceiling?.groups == true && link.id !in inGroups[room.id].orEmpty() &&
                of(viewer).boxes[link.integrationId]?.state == HermesLinkState.Active
        }
        return RoomExternalAgentList(addable.map { it.id }, shown.groupBy({ it.first.id }, { it.second }).map { (boxId, agents) ->
            val box = shown.first { it.first.id == boxId }.first
            RoomExternalAgentSection(agents, RoomExternalAgentSectionIntegration(box.id, box.kind, box.name))
        })
    }

    internal fun addGroupAgent(viewer: Account, room: Messenger.Room, linkId: String): RoomExternalAgentResponse {
        if (room.kind != RoomInfoKind.Group) throw Refusal(400, "room_not_group")
        if (linkId !in groupAgents(viewer, room).addableLinkIds) throw Refusal(409, "room_external_agent_not_addable")
        inGroups.getOrPut(room.id) { LinkedHashMap() }[linkId] = viewer to Instant.now()
        return RoomExternalAgentResponse(groupAgents(viewer, room).sections.flatMap { it.agents }.first { it.linkId == linkId })
    }

    /** The one who added the agent, or a manager of the group, takes it out. */
    internal fun removeGroupAgent(viewer: Account, room: Messenger.Room, linkId: String) {
        val added = inGroups[room.id]?.get(linkId) ?: throw Refusal(404, "room_external_agent_not_found")
        if (added.first.id != viewer.id && room.members[viewer.id]?.role != RoomMemberRole.Owner) throw Refusal(403, "forbidden")
        inGroups.getValue(room.id).remove(linkId)
    }

    /** The card of [artifactId] as [viewer] sees it; made from the posted payload on first sight. */
    fun settingCard(viewer: Account, artifactId: String, posted: () -> Pair<ByteArray, String?>): SettingArtifactView {
        val card = cards[artifactId] ?: posted().let { (payload, asker) ->
            Card(contractJson.decodeFromString(SettingArtifact.serializer(), payload.decodeToString()), asker).also { cards[artifactId] = it }
        }
        val shown = card.artifact
        return SettingArtifactView(
            appliedBy = shown.appliedBy, mine = card.asker == viewer.id, previous = shown.previous, proposal = shown.proposal,
            revision = card.revision.toString(), schemaVersion = shown.schemaVersion, state = shown.state, surface = shown.surface,
        )
    }

    /**
     * The asker's choice at the shown revision: apply or decline a proposal, undo an applied one.
     * A server-applied card is written here; a device-applied one only records the device's previous values.
     */
    fun decideSetting(viewer: Account, artifactId: String, request: SettingChoiceRequest, posted: () -> Pair<ByteArray, String?>): SettingArtifactView {
        settingCard(viewer, artifactId, posted)
        val card = cards.getValue(artifactId)
        if (request.clientRequestId in card.decided) return settingCard(viewer, artifactId, posted)
        if (card.asker != viewer.id) throw Refusal(403, "setting_decision_not_yours")
        if (request.revision != card.revision.toString()) throw Refusal(409, "setting_revision_conflict")
        val shown = card.artifact
        val allowed = if (request.choice == SettingChoice.Undo) SettingState.Applied else SettingState.Proposal
        if (shown.state != allowed) throw Refusal(409, "setting_decision_not_allowed")
        val server = shown.appliedBy != SettingApplier.Device
        val proposal = shown.proposal.orEmpty().mapValues { it.value ?: JsonNull }
        card.artifact = when (request.choice) {
            SettingChoice.Apply -> shown.copy(
                state = SettingState.Applied,
                previous = if (server) serverValues(viewer, shown.surface, proposal).filterKeys { it in proposal || it == TIMEZONE }.also { write(viewer, shown.surface, proposal) }
                else request.previous,
            )
            SettingChoice.Undo -> shown.copy(state = SettingState.Undone).also {
                if (server) write(viewer, shown.surface, shown.previous.orEmpty().mapValues { it.value ?: JsonNull })
            }
            SettingChoice.Decline -> shown.copy(state = SettingState.Declined)
            is SettingChoice.Unknown -> throw Refusal(400, "bad_request")
        }
        card.revision++
        card.decided += request.clientRequestId
        return settingCard(viewer, artifactId, posted)
    }

    /** The values of a surface kept here; a surface kept elsewhere can't be applied here. */
    private fun serverValues(viewer: Account, surface: SettingSurface, target: Map<String, JsonElement>): Map<String, JsonElement> = when (surface) {
        SettingSurface.Privacy -> profile(viewer).let {
            mapOf(
                "presenceVisible" to JsonPrimitive(it.presenceVisible), "groupInvitable" to JsonPrimitive(it.groupInvitable),
                "readReceiptsVisible" to JsonPrimitive(it.readReceiptsVisible), "messagePreviewVisible" to JsonPrimitive(it.messagePreviewVisible),
            )
        }
        SettingSurface.Timezone -> mapOf(TIMEZONE to JsonPrimitive(of(viewer).settings.timezone))
        else -> kept[surface.raw]?.first?.invoke(viewer, target) ?: throw Refusal(422, "setting_surface_unsupported")
    }

    private fun write(viewer: Account, surface: SettingSurface, values: Map<String, JsonElement>) {
        fun flag(key: String) = (values[key] as? JsonPrimitive)?.booleanOrNull
        when (surface) {
            SettingSurface.Privacy -> updateProfile(
                viewer,
                UpdateMessengerProfile(
                    displayName = viewer.displayName, groupInvitable = flag("groupInvitable"), messagePreviewVisible = flag("messagePreviewVisible"),
                    presenceVisible = flag("presenceVisible"), readReceiptsVisible = flag("readReceiptsVisible"),
                ),
            )
            SettingSurface.Timezone -> {
                val zone = if (flag("auto") == true) null else (values[TIMEZONE] as? JsonPrimitive)?.contentOrNull
                if (zone != null && runCatching { java.time.ZoneId.of(zone) }.isFailure) throw Refusal(400, "timezone_invalid")
                val mine = of(viewer)
                mine.settings = AccountSettings(revision = next(mine.settings.revision), timezone = zone)
            }
            else -> kept[surface.raw]?.second?.invoke(viewer, values) ?: throw Refusal(422, "setting_surface_unsupported")
        }
    }

    /** A request of the agent of [roomId] for a secret of [owner]: "service; purpose; field…". */
    fun askSecret(owner: Account, roomId: String, agentId: String, request: String): SecretRequestArtifact? {
        val lines = request.split(';').map { it.trim() }.filter { it.isNotEmpty() }
        val service = lines.firstOrNull() ?: return null
        val now = Instant.now()
        val view = SecretRequestView(
            agentId = agentId, createdAt = now.toString(), expiresAt = (now + secretLifetime).toString(),
            fields = lines.drop(2).map { SecretRequestField.of(it) }.filter { it in SecretRequestField.known }, id = UUID.randomUUID().toString(),
            purpose = lines.getOrNull(1) ?: service, roomId = roomId, service = service, state = SecretRequestState.Pending,
            target = SecretRequestTargetOwnerSecretLabel(service),
        )
        secretRequests[view.id] = view
        secretAskers[view.id] = owner.id
        return SecretRequestArtifact(view.id)
    }

    /** The request, as it stands; a pending one past its time has expired. */
    fun secretRequest(viewer: Account, id: String): SecretRequestResponse {
        val view = secretRequests[id]?.takeIf { secretAskers[id] == viewer.id } ?: throw Refusal(404, "secret_request_unknown")
        if (view.state == SecretRequestState.Pending && Instant.parse(view.expiresAt) < Instant.now()) {
            secretRequests[id] = view.copy(state = SecretRequestState.Expired)
        }
        return SecretRequestResponse(secretRequests.getValue(id))
    }

    /** Fills a pending request: the value goes to the owner secret named for the service. */
    fun fillSecret(viewer: Account, id: String, input: FillSecretRequest?): SecretRequestResponse {
        val view = pendingSecret(viewer, id)
        if (input != null) {
            val given = input.fields
            val missing = view.fields.any {
                when (it) {
                    SecretRequestField.Email -> given?.email
                    SecretRequestField.BaseUrl -> given?.baseUrl
                    SecretRequestField.Workspace -> given?.workspace
                    else -> given?.scope
                }.isNullOrBlank()
            }
            if (input.value.isBlank() || missing) throw Refusal(400, "validation_failed")
            val name = (view.target as SecretRequestTargetOwnerSecretLabel).label
            val label = of(viewer).secrets.values.firstOrNull { it.first.label.equals(name, ignoreCase = true) }?.first
                ?: createSecret(viewer, CreateOwnerSecretLabelInput(name))
            setSecretValue(viewer, label.id, SetOwnerSecretValueInput(input.value))
        }
        val now = Instant.now().toString()
        return SecretRequestResponse(
            (if (input == null) view.copy(state = SecretRequestState.Revoked) else view.copy(state = SecretRequestState.Filled, filledAt = now))
                .also { secretRequests[id] = it },
        )
    }

    private fun pendingSecret(viewer: Account, id: String): SecretRequestView {
        val view = secretRequest(viewer, id).request
        return when (view.state) {
            SecretRequestState.Pending -> view
            SecretRequestState.Expired -> throw Refusal(410, "secret_request_expired")
            else -> throw Refusal(409, "secret_request_consumed")
        }
    }

    fun forget(viewer: Account) {
        own.remove(viewer.id)
    }

    private fun tenantOf(viewer: Account) = "tenant-${viewer.id}"

    fun settings(viewer: Account): AccountSettings = of(viewer).settings

    fun updateSettings(viewer: Account, update: UpdateAccountSettings): AccountSettings {
        val mine = of(viewer)
        if (update.expectedRevision != mine.settings.revision) throw Refusal(409, "revision_conflict")
        mine.settings = AccountSettings(revision = next(mine.settings.revision), timezone = update.timezone)
        return mine.settings
    }

    fun preferences(viewer: Account): AccountPreferences = of(viewer).preferences

    /** Applies the fields the update carries; with `fillOnly`, only to fields still unset. */
    fun updatePreferences(viewer: Account, update: UpdateAccountPreferences): AccountPreferences {
        val mine = of(viewer)
        val current = mine.preferences
        if (update.expectedRevision != current.revision) throw Refusal(409, "revision_conflict")
        val fill = update.fillOnly == true
        mine.preferences = AccountPreferences(
            locale = if (fill && current.locale != null) current.locale else update.locale ?: current.locale,
            notifications = if (fill && current.notifications != null) current.notifications else update.notifications ?: current.notifications,
            revision = next(current.revision),
        )
        return mine.preferences
    }

    fun consent(viewer: Account): JsonObject = of(viewer).let { consent(it) }

    fun decideConsent(viewer: Account, body: JsonObject): JsonObject {
        val granted = (body["granted"] as? JsonPrimitive)?.takeUnless { it.isString }?.content?.toBooleanStrictOrNull()
            ?: throw Refusal(400, "bad_request")
        val mine = of(viewer)
        mine.consent = granted
        mine.consentAt = Instant.now()
        return consent(mine)
    }

    private fun consent(mine: Own) = buildJsonObject {
        put("granted", JsonPrimitive(mine.consent))
        mine.consentAt?.let { put("decidedAt", JsonPrimitive(it.toString())) }
    }

    private fun of(viewer: Account) = own.getOrPut(viewer.id) { Own() }

    private fun next(revision: String) = (revision.toLong() + 1).toString()

    private companion object {
        const val MIN_PASSWORD = 8
        const val MAX_PASSWORD = 30
        const val TIMEZONE = "timezone"
        val invitationLifetime: Duration = Duration.ofDays(7)
        val secretLifetime: Duration = Duration.ofMinutes(30)
        val codeLifetime: Duration = Duration.ofMinutes(10)
    }
}

/**
 * The card the agent posts for "setting SURFACE [TARGET]; key=value; …": a proposal of those values, or
 * with none a card to edit in place; appearance, language and accent are applied by the device.
 * A TARGET names the record of a surface that has many (`setting group ROOMID`, `setting plan PLANID`).
 */
internal fun settingArtifact(request: String): SettingArtifact? {
    val lines = request.split(';').map { it.trim() }.filter { it.isNotEmpty() }
    val words = lines.firstOrNull()?.split(' ')?.filter { it.isNotEmpty() } ?: return null
    val surface = SettingSurface.of(words[0].lowercase())
    val target = words.getOrNull(1)?.let { id -> TARGETS[surface.raw]?.let { mapOf(it to JsonPrimitive(id)) } }.orEmpty()
    val proposal = target + lines.drop(1).filter { '=' in it }.associate { line ->
        val value = line.substringAfter('=').trim()
        line.substringBefore('=').trim() to when (value) {
            "null" -> JsonNull
            "true", "false" -> JsonPrimitive(value.toBoolean())
            else -> JsonPrimitive(value)
        }
    }
    val device = surface == SettingSurface.Appearance || surface == SettingSurface.Language || surface == SettingSurface.Accent
    return SettingArtifact(
        appliedBy = if (device) SettingApplier.Device else SettingApplier.Server, proposal = proposal, schemaVersion = 1,
        state = if (proposal.size == target.size) SettingState.Edit else SettingState.Proposal, surface = surface,
    )
}

/** The word of [key] in a card's values, null when absent or null. */
internal fun Map<String, JsonElement>.text(key: String) = (this[key] as? JsonPrimitive)?.contentOrNull

/** The key that names a surface's record in a card's values. */
private val TARGETS = mapOf(
    "group" to "roomId", "members" to "roomId", "chat-agent" to "roomId", "group-actions" to "roomId",
    "organization" to "organizationId", "tenant" to "tenantId", "plan" to "planId",
)

internal fun StubServer.Call.settingsRoutes(settings: Settings): MockResponse? = with(server) {
    when {
        at("PUT", "profile") -> json(settings.updateProfile(viewer(), body<UpdateMessengerProfile>()))
        at("POST", "profile", "avatar") -> json(settings.replaceAvatar(viewer(), request.headers["If-Match"], upload = true))
        at("DELETE", "profile", "avatar") -> json(settings.replaceAvatar(viewer(), request.headers["If-Match"], upload = false))
        at("GET", "account", "delivery-profile") -> json(settings.delivery(viewer()))
        at("PUT", "account", "delivery-profile") -> json(settings.updateDelivery(viewer(), body<UpdateDeliveryProfile>()))
        at("POST", "account", "password") -> settings.changePassword(viewer(), body<ChangePassword>()).let { empty() }
        at("POST", "account", "deletion") -> viewer().let { account ->
            settings.checkDeletion(body<AccountDeletionRequest>())
            accounts.delete(account)
            settings.forget(account)
            empty()
        }
        at("GET", "account", "sessions") -> viewer().let { json(mapOf("sessions" to accounts.sessions(bearer()))) }
        at("DELETE", "account", "sessions") -> viewer().let { json(accounts.revoke(bearer(), null)) }
        at("DELETE", "account", "sessions", "*") -> viewer().let { accounts.revoke(bearer(), segments[2]); empty() }
        at("GET", "administration", "tenants", "*", "subscription") -> json(settings.subscription(viewer(), segments[2]))
        at("GET", "billing") -> json(settings.billing(viewer()))
        at("GET", "invitations") -> json(settings.invitations(viewer()))
        at("POST", "invitations") -> json(settings.invite(viewer(), body<CreateInvitation>()))
        at("POST", "invitations", "*", "resend") -> json(settings.changeInvitation(viewer(), segments[1], revoke = false))
        at("DELETE", "invitations", "*") -> json(settings.changeInvitation(viewer(), segments[1], revoke = true))
        at("GET", "owner-secrets") -> json(settings.secrets(viewer()))
        at("POST", "owner-secrets", "labels") -> json(mapOf("label" to settings.createSecret(viewer(), body<CreateOwnerSecretLabelInput>())))
        at("DELETE", "owner-secrets", "labels", "*") -> settings.deleteSecret(viewer(), segments[2]).let { empty() }
        at("PUT", "owner-secrets", "labels", "*", "value") ->
            json(mapOf("label" to settings.setSecretValue(viewer(), segments[2], body<SetOwnerSecretValueInput>())))
        at("DELETE", "owner-secrets", "labels", "*", "value") -> json(mapOf("label" to settings.setSecretValue(viewer(), segments[2], null)))
        at("PUT", "owner-secrets", "labels", "*", "hosts") ->
            json(mapOf("label" to settings.setSecretHosts(viewer(), segments[2], body<SetOwnerSecretHostsInput>())))
        at("POST", "owner-secrets", "rules") -> json(mapOf("rule" to settings.createRule(viewer(), body<CreateOwnerSecretRuleInput>())))
        at("DELETE", "owner-secrets", "rules", "*") -> settings.deleteRule(viewer(), segments[2]).let { text("""{"boxRevoked":false}""") }
        at("GET", "rooms", "*", "artifacts", "*", "setting") && !server.cards.owns(viewer(), segments[1], segments[3]) -> viewer().let { json(settings.settingCard(it, segments[3], posted(it))) }
        at("POST", "rooms", "*", "artifacts", "*", "setting-decision") && !server.cards.owns(viewer(), segments[1], segments[3]) ->
            viewer().let { json(settings.decideSetting(it, segments[3], body<SettingChoiceRequest>(), posted(it))) }
        at("GET", "hermes-links") -> json(settings.links(viewer()))
        at("POST", "hermes-links") -> viewer().let { json(settings.createLink(it, body<CreateHermesLink>(), messenger.mainRoom(it).room.id)) }
        at("POST", "hermes-links", "*", "code") -> json(settings.linkCode(viewer(), segments[1]))
        at("POST", "hermes-links", "*", "token") -> json(settings.linkToken(viewer(), segments[1], origin))
        at("PUT", "hermes-links", "*", "peer") -> json(mapOf("link" to settings.linkPeer(viewer(), segments[1], body<PutHermesLinkPeer>())))
        at("DELETE", "hermes-links", "*", "peer") -> json(mapOf("link" to settings.linkPeer(viewer(), segments[1], null)))
        at("PUT", "hermes-links", "*", "availability") ->
            json(mapOf("link" to settings.linkAvailability(viewer(), segments[1], body<HermesLinkAvailability>())))
        at("PUT", "hermes-links", "*", "ceiling") -> json(mapOf("link" to settings.linkCeiling(viewer(), segments[1], body<PutHermesLinkCeiling>())))
        at("PUT", "hermes-links", "*", "pause") -> json(mapOf("link" to settings.linkPause(viewer(), segments[1], body<PutHermesLinkPause>())))
        at("DELETE", "hermes-links", "*") -> json(mapOf("link" to settings.revokeLink(viewer(), segments[1])))
        at("GET", "hermes-integrations") -> json(settings.boxes(viewer()))
        at("POST", "hermes-integrations") -> json(settings.createBox(viewer(), body<CreateHermesIntegration>()))
        at("POST", "hermes-integrations", "*", "code") -> json(settings.boxCode(viewer(), segments[1]))
        at("POST", "hermes-integrations", "*", "bootstrap-token") -> json(settings.bootstrapToken(viewer(), segments[1], origin))
        at("GET", "hermes-integrations", "*", "available-agents") || at("POST", "hermes-integrations", "*", "available-agents") ->
            json(settings.boxAgents(viewer(), segments[1]))
        at("POST", "hermes-integrations", "*", "agents") -> viewer().let { owner ->
            json(mapOf("integration" to settings.selectBoxAgents(owner, segments[1], body<SelectHermesIntegrationAgents>()) {
                messenger.newRoom(RoomInfoPurpose.ExternalAgent, RoomInfoKind.Direct, it, owner, emptyList())
            }))
        }
        // The box's own call (no account: the code names the box).
        at("POST", "hermes", "connect") -> json(settings.connectBox(body<ConnectHermes>(), origin))
        at("GET", "rooms", "*", "external-agents") -> viewer().let { json(settings.groupAgents(it, messenger.joined(it, segments[1]))) }
        at("POST", "rooms", "*", "external-agents") -> viewer().let { viewer ->
            val room = messenger.joined(viewer, segments[1])
            json(settings.addGroupAgent(viewer, room, body<AddRoomExternalAgent>().linkId)).also { messenger.changed(room, null) }
        }
        at("DELETE", "rooms", "*", "external-agents", "*") -> viewer().let { viewer ->
            val room = messenger.joined(viewer, segments[1])
            settings.removeGroupAgent(viewer, room, segments[3]).also { messenger.changed(room, null) }.let { empty() }
        }
        at("PUT", "hermes-integrations", "*", "default") ->
            json(mapOf("integration" to settings.boxDefault(viewer(), segments[1], body<PutHermesIntegrationDefault>())))
        at("PUT", "hermes-integrations", "*", "pause") -> json(mapOf("integration" to settings.boxPause(viewer(), segments[1], body<PutHermesIntegrationPause>())))
        at("DELETE", "hermes-integrations", "*") -> json(mapOf("integration" to settings.revokeBox(viewer(), segments[1])))
        at("GET", "secret-requests", "*") -> json(settings.secretRequest(viewer(), segments[1]))
        at("POST", "secret-requests", "*", "value") -> json(settings.fillSecret(viewer(), segments[1], body<FillSecretRequest>()))
        at("POST", "secret-requests", "*", "revoke") -> json(settings.fillSecret(viewer(), segments[1], null))
        else -> null
    }
}

/**
 * The setting card of the called room and artifact, which the viewer must see: its payload and
 * who asked for it (the author of the message the agent's answer carrying it replied to).
 */
private fun StubServer.Call.posted(viewer: Account): () -> Pair<ByteArray, String?> {
    val (artifact, payload) = server.artifacts.file(viewer, segments[1], segments[3])
    if (artifact.mime != "application/vnd.lifeos.setting+json") throw Refusal(404, "setting_not_found")
    return {
        val room = server.messenger.joined(viewer, segments[1])
        val answer = room.messages.firstOrNull { message -> message.artifacts.any { it.id == artifact.id } }
        val asked = room.runs.firstOrNull { it.id == answer?.executionId }?.messageId
        payload to room.messages.firstOrNull { it.id == asked }?.author?.account?.id
    }
}

private fun StubServer.Call.bearer(): String? = request.headers["Authorization"]?.removePrefix("Bearer ")
