// Local stand-in for the program's server (which can't be had here): the chat list's side of its
// messenger, on top of the rooms of Messenger.kt. Archiving (hide/unhide), leaving and deleting
// rooms, folder edits, the replies feed, room search, group invitations, face-consent requests (and
// the recognition profiles and recognizers they make),
// the viewer's own agents (their instructions, group seats and DM-history grants), the native
// agent's prompt and room photos, kept in memory; each write tells the members' open clients
// through the realtime channel.
package life.lifeos.stubs.server

import java.time.Duration
import java.time.Instant
import java.util.UUID
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import life.lifeos.core.contracts.AgentDetail
import life.lifeos.core.contracts.AgentList
import life.lifeos.core.contracts.AgentResponse
import life.lifeos.core.contracts.AgentStatus
import life.lifeos.core.contracts.AgentSummary
import life.lifeos.core.contracts.AttachRoomAgent
import life.lifeos.core.contracts.AuthUser
import life.lifeos.core.contracts.AvatarRevisionReceipt
import life.lifeos.core.contracts.CreateAgentInput
import life.lifeos.core.contracts.CreateGroupInvitation
import life.lifeos.core.contracts.DecideFaceConsent
import life.lifeos.core.contracts.DecideFaceConsentDecision
import life.lifeos.core.contracts.DecideGroupInvitation
import life.lifeos.core.contracts.DecideGroupInvitationDecision
import life.lifeos.core.contracts.DmHistoryDisclosure
import life.lifeos.core.contracts.DmHistoryGrantConfirmed
import life.lifeos.core.contracts.DmHistoryGrantRequested
import life.lifeos.core.contracts.DmHistoryGrantRequestedStatus
import life.lifeos.core.contracts.DmHistoryGrantState
import life.lifeos.core.contracts.DmHistoryGrantStateStatus
import life.lifeos.core.contracts.FaceConsentDecision
import life.lifeos.core.contracts.FaceConsentDecisionStatus
import life.lifeos.core.contracts.FaceConsentRequest
import life.lifeos.core.contracts.FaceConsentRequestList
import life.lifeos.core.contracts.FaceRecognitionProfile
import life.lifeos.core.contracts.FaceRecognitionProfileList
import life.lifeos.core.contracts.FaceRecognitionProfileStatus
import life.lifeos.core.contracts.FaceRecognitionSubject
import life.lifeos.core.contracts.FaceRecognizer
import life.lifeos.core.contracts.FaceRecognizerList
import life.lifeos.core.contracts.GroupAgentCapability
import life.lifeos.core.contracts.GroupDeletionReceipt
import life.lifeos.core.contracts.GroupInvitation
import life.lifeos.core.contracts.GroupInvitationList
import life.lifeos.core.contracts.GroupInvitationRoom
import life.lifeos.core.contracts.GroupInvitationStatus
import life.lifeos.core.contracts.NativeAgentPrompt
import life.lifeos.core.contracts.PersonFaceRecognition
import life.lifeos.core.contracts.PersonFaceRecognitionStatus
import life.lifeos.core.contracts.PersonSummary
import life.lifeos.core.contracts.RealtimeHint
import life.lifeos.core.contracts.RealtimeHintKind
import life.lifeos.core.contracts.RenameRoomFolder
import life.lifeos.core.contracts.ReorderRoomFolders
import life.lifeos.core.contracts.ReplyFeedItem
import life.lifeos.core.contracts.ReplyFeedKind
import life.lifeos.core.contracts.ReplyFeedMessage
import life.lifeos.core.contracts.ReplyFeedPage
import life.lifeos.core.contracts.RoomAgentKind
import life.lifeos.core.contracts.RoomAgentList
import life.lifeos.core.contracts.RoomAgentResponse
import life.lifeos.core.contracts.RoomAgentSummary
import life.lifeos.core.contracts.RoomFolder
import life.lifeos.core.contracts.RoomFolderList
import life.lifeos.core.contracts.RoomHidden
import life.lifeos.core.contracts.RoomInfoKind
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.contracts.RoomMemberRole
import life.lifeos.core.contracts.RoomSearchPage
import life.lifeos.core.contracts.RoomUnhidden
import life.lifeos.core.contracts.SetFaceRecognition
import life.lifeos.core.contracts.UpdateAgentDocumentsInput
import life.lifeos.core.contracts.UpdateNativeAgentPrompt
import mockwebserver3.MockResponse
import okhttp3.MultipartReader
import okio.Buffer

class Rooms(private val messenger: Messenger, private val accounts: Accounts, private val realtime: Realtime) {
    private class Invitation(val id: String, val roomId: String, val inviter: Account, val invitee: Account, val expires: Instant) {
        var status: GroupInvitationStatus = GroupInvitationStatus.Pending
    }

    private class FaceRequest(val id: String, val requester: Account, val person: Account, val createdAt: Instant) {
        var status: PersonFaceRecognitionStatus = PersonFaceRecognitionStatus.Pending
        var grantedAt: Instant? = null
    }

    internal class OwnAgent(val id: String, val owner: Account, var name: String, var prompt: String, val roomId: String, val request: String) {
        val createdAt: Instant = Instant.now()
        var revision = 1
    }

    private val invitations = LinkedHashMap<String, Invitation>()
    private val faceRequests = LinkedHashMap<String, FaceRequest>()
    internal val agents = LinkedHashMap<String, OwnAgent>()
    /** Each room photo's type and bytes; its revision is the room's. */
    private val photos = HashMap<String, Pair<String, ByteArray>>()

    /** Each group's grants to the viewer's own agents to read their DM history there, by room and agent: id and status. */
    private val grants = HashMap<Pair<String, String>, Pair<String, DmHistoryGrantStateStatus>>()
    private val nativePrompts = HashMap<String, String>()

    init {
        messenger.ownsAgent = { room, viewer -> agents[room.agentMember?.id]?.owner === viewer }
    }

    /** Archives the room for the viewer through its newest message; a newer one brings it back. */
    fun hide(viewer: Account, roomId: String): RoomHidden {
        val room = messenger.joined(viewer, roomId)
        val through = room.nextSequence - 1
        room.members.getValue(viewer.id).hiddenThrough = through
        tell(viewer, roomId)
        return RoomHidden(hiddenThroughSequence = through.toString(), roomId = roomId)
    }

    fun unhide(viewer: Account, roomId: String): RoomUnhidden {
        messenger.joined(viewer, roomId).members.getValue(viewer.id).hiddenThrough = null
        tell(viewer, roomId)
        return RoomUnhidden(roomId)
    }

    /** The viewer leaves the room, or its owner removes [personId] from it. The main room can't be left. */
    fun removeMember(viewer: Account, roomId: String, personId: String) {
        val room = messenger.joined(viewer, roomId)
        if (personId != viewer.id && room.members.getValue(viewer.id).role != RoomMemberRole.Owner) throw Refusal(403, "room_owner_required")
        if (room.purpose == RoomInfoPurpose.Main) throw Refusal(400, "room_main_cannot_leave")
        room.members[personId] ?: throw Refusal(404, "person_not_found")
        messenger.changed(room, reason = null)
        room.members.remove(personId)
    }

    /** Deletes a group or channel the viewer owns, or one of the viewer's quick chats, for everyone. */
    fun delete(viewer: Account, roomId: String): GroupDeletionReceipt {
        val room = messenger.joined(viewer, roomId)
        val deletable = room.kind == RoomInfoKind.Group || room.purpose == RoomInfoPurpose.Lifeos
        if (!deletable || room.members.getValue(viewer.id).role != RoomMemberRole.Owner) throw Refusal(403, "room_owner_required")
        messenger.changed(room, reason = null)
        messenger.rooms.remove(roomId)
        return GroupDeletionReceipt(roomId)
    }

    fun renameFolder(viewer: Account, folderId: String, input: RenameRoomFolder): RoomFolder {
        if (input.title.isBlank()) throw Refusal(400, "invalid_title")
        return changeFolder(viewer, folderId) { it.copy(title = input.title.trim()) }
    }

    fun deleteFolder(viewer: Account, folderId: String) {
        val own = messenger.folders[viewer.id]
        val key = own?.entries?.firstOrNull { it.value.id == folderId }?.key ?: throw Refusal(404, "folder_not_found")
        own.remove(key)
        tell(viewer, null)
    }

    /** Puts the viewer's folders in the given order; the list must name each of them once. */
    fun reorderFolders(viewer: Account, input: ReorderRoomFolders): RoomFolderList {
        val own = messenger.folders.getOrPut(viewer.id) { LinkedHashMap() }
        if (input.folderIds.sorted() != own.values.map { it.id }.sorted()) throw Refusal(400, "folder_order_invalid")
        val ordered = input.folderIds.map { id -> own.entries.first { it.value.id == id }.toPair() }
        own.clear()
        own.putAll(ordered)
        tell(viewer, null)
        return messenger.folders(viewer)
    }

    fun place(viewer: Account, folderId: String, roomId: String, inside: Boolean): RoomFolder {
        messenger.joined(viewer, roomId)
        return changeFolder(viewer, folderId) { folder ->
            folder.copy(roomIds = if (inside) (folder.roomIds - roomId) + roomId else folder.roomIds - roomId)
        }
    }

    /** Replies to the viewer's messages and mentions of the viewer's name in the viewer's rooms, the newest first. */
    fun replies(viewer: Account, before: String?, limit: Int): ReplyFeedPage {
        val mention = "@${viewer.displayName}".lowercase()
        val all = messenger.rooms.values.filter { viewer.id in it.members }.flatMap { room ->
            val member = room.members.getValue(viewer.id)
            room.messages.filter { it.author.id != viewer.id && it.deletedAt == null }.mapNotNull { message ->
                val root = message.threadRootId?.let { id -> room.messages.firstOrNull { it.id == id } }
                val kinds = listOfNotNull(
                    ReplyFeedKind.Reply.takeIf { message.replyTo?.author?.id == viewer.id || root?.author?.id == viewer.id },
                    ReplyFeedKind.Mention.takeIf { mention in message.text.lowercase() },
                )
                if (kinds.isEmpty()) return@mapNotNull null
                ReplyFeedItem(
                    kinds = kinds,
                    message = ReplyFeedMessage(
                        author = messenger.author(message.author, viewer), createdAt = message.createdAt.toString(),
                        excerpt = message.text.take(EXCERPT), hasAttachments = message.artifacts.isNotEmpty(), id = message.id,
                        threadRootId = message.threadRootId,
                    ),
                    room = messenger.info(room, viewer),
                    unread = message.sequence > member.readThrough,
                )
            }
        }.sortedByDescending { it.message.createdAt }
        val start = before?.let { id -> all.indexOfFirst { it.message.id == id } + 1 } ?: 0
        val page = all.drop(start).take(limit.coerceIn(1, 100))
        return ReplyFeedPage(
            items = page,
            nextBefore = page.lastOrNull()?.message?.id?.takeIf { start + page.size < all.size },
            unreadCount = all.count { it.unread }.toLong(),
        )
    }

    /** The viewer's rooms whose title holds [query]. */
    fun searchRooms(viewer: Account, query: String, before: String?): RoomSearchPage {
        val q = query.trim().lowercase()
        val found = messenger.rooms.values.filter { viewer.id in it.members && q.isNotEmpty() }
            .map { messenger.info(it, viewer) }.filter { q in it.title.lowercase() }
        val start = before?.let { id -> found.indexOfFirst { it.id == id } + 1 } ?: 0
        val page = found.drop(start).take(PAGE)
        return RoomSearchPage(nextBefore = page.lastOrNull()?.id?.takeIf { start + page.size < found.size }, rooms = page)
    }

    /** An invitation into a group the viewer may invite to; a repeated one for the same person is the pending one. */
    fun invite(viewer: Account, roomId: String, input: CreateGroupInvitation): GroupInvitation {
        val room = messenger.joined(viewer, roomId)
        if (!messenger.info(room, viewer).canInvite) throw Refusal(403, "room_owner_required")
        val invitee = messenger.person(input.personId)
        if (invitee.id in room.members) throw Refusal(409, "already_member")
        val invitation = invitations.values.firstOrNull { it.roomId == roomId && it.invitee === invitee && it.status == GroupInvitationStatus.Pending }
            ?: Invitation(UUID.randomUUID().toString(), roomId, viewer, invitee, Instant.now() + INVITATION_LIFETIME).also { invitations[it.id] = it }
        realtime.publish(listOf(invitee.id), RealtimeHint(kind = RealtimeHintKind.MessengerChanged))
        return render(invitation)
    }

    /** The inviter, or one who may invite to the room, withdraws a pending invitation. */
    fun revokeInvitation(viewer: Account, roomId: String, invitationId: String): GroupInvitation {
        val room = messenger.joined(viewer, roomId)
        val invitation = invitations[invitationId]?.takeIf { it.roomId == room.id } ?: throw Refusal(404, "invitation_not_found")
        if (invitation.inviter !== viewer && !messenger.info(room, viewer).canInvite) throw Refusal(403, "room_owner_required")
        if (invitation.status != GroupInvitationStatus.Pending) throw Refusal(409, "invitation_not_pending")
        invitation.status = GroupInvitationStatus.Revoked
        realtime.publish(listOf(invitation.invitee.id, viewer.id), RealtimeHint(kind = RealtimeHintKind.MessengerChanged))
        return render(invitation)
    }

    /** [person] joined the room another way (by a link, or added): the invitations waiting for it are settled. */
    fun joined(person: Account, roomId: String) {
        val pending = invitations.values.filter { it.roomId == roomId && it.invitee === person && it.status == GroupInvitationStatus.Pending }
        pending.forEach { it.status = GroupInvitationStatus.Accepted }
        if (pending.isNotEmpty()) tell(person, null)
    }

    fun roomInvitations(viewer: Account, roomId: String) = messenger.joined(viewer, roomId).let {
        GroupInvitationList(invitations.values.filter { it.roomId == roomId && it.status != GroupInvitationStatus.Accepted }.map(::render))
    }

    fun myInvitations(viewer: Account) =
        GroupInvitationList(invitations.values.filter { it.invitee === viewer && live(it) }.map(::render))

    /** Accepting joins the room; either way the invitation leaves the inbox. */
    fun decide(viewer: Account, invitationId: String, input: DecideGroupInvitation) {
        val invitation = invitations[invitationId]?.takeIf { it.invitee === viewer } ?: throw Refusal(404, "invitation_not_found")
        if (!live(invitation)) throw Refusal(409, "invitation_not_pending")
        val room = messenger.rooms[invitation.roomId] ?: throw Refusal(404, "room_not_found")
        when (input.decision) {
            DecideGroupInvitationDecision.Accept -> {
                invitation.status = GroupInvitationStatus.Accepted
                room.members[viewer.id] = Messenger.Member(viewer.id, viewer, RoomMemberRole.Member)
                messenger.changed(room, reason = null)
            }
            DecideGroupInvitationDecision.Decline -> invitation.status = GroupInvitationStatus.Declined
            else -> throw Refusal(400, "decision_unknown")
        }
        tell(viewer, null)
    }

    /** Turning face recognition on for a person asks that person's consent; off withdraws it. */
    fun setFaceRecognition(viewer: Account, personId: String, input: SetFaceRecognition): PersonFaceRecognition {
        val person = messenger.person(personId)
        val current = faceRequests.values.lastOrNull { it.requester === viewer && it.person === person }
        if (!input.enabled) {
            current?.let { faceRequests.remove(it.id) }
            return PersonFaceRecognition(status = PersonFaceRecognitionStatus.Off)
        }
        val request = current ?: FaceRequest(UUID.randomUUID().toString(), viewer, person, Instant.now()).also { faceRequests[it.id] = it }
        realtime.publish(listOf(person.id), RealtimeHint(kind = RealtimeHintKind.MessengerChanged))
        return PersonFaceRecognition(status = request.status)
    }

    /** Where the viewer's wish to recognise [personId]'s face stands. */
    fun faceRecognition(viewer: Account, personId: String) =
        PersonFaceRecognition(status = faceRequests.values.lastOrNull { it.requester === viewer && it.person.id == personId }?.status ?: PersonFaceRecognitionStatus.Off)

    fun faceRequests(viewer: Account) = FaceConsentRequestList(
        faceRequests.values.filter { it.person === viewer && it.status == PersonFaceRecognitionStatus.Pending }.map {
            FaceConsentRequest(createdAt = it.createdAt.toString(), id = it.id, requester = PersonSummary(displayName = it.requester.displayName, id = it.requester.id))
        },
    )

    fun decideFace(viewer: Account, requestId: String, input: DecideFaceConsent): FaceConsentDecision {
        val request = faceRequests[requestId]?.takeIf { it.person === viewer } ?: throw Refusal(404, "face_request_not_found")
        if (request.status != PersonFaceRecognitionStatus.Pending) throw Refusal(409, "face_request_decided")
        val (status, decided) = when (input.decision) {
            DecideFaceConsentDecision.Grant -> PersonFaceRecognitionStatus.Granted to FaceConsentDecisionStatus.Granted
            DecideFaceConsentDecision.Decline -> PersonFaceRecognitionStatus.Declined to FaceConsentDecisionStatus.Declined
            else -> throw Refusal(400, "decision_unknown")
        }
        request.status = status
        if (status == PersonFaceRecognitionStatus.Granted) request.grantedAt = Instant.now()
        realtime.publish(listOf(viewer.id, request.requester.id), RealtimeHint(kind = RealtimeHintKind.MessengerChanged))
        return FaceConsentDecision(id = request.id, status = decided)
    }

    /** Whom the viewer asked to recognize, asked or granted; no face is enrolled here. */
    fun faceProfiles(viewer: Account) = FaceRecognitionProfileList(
        faceRequests.values.filter { it.requester === viewer && it.status != PersonFaceRecognitionStatus.Declined }.map {
            FaceRecognitionProfile(
                createdAt = it.createdAt.toString(), displayName = it.person.displayName, grantedAt = it.grantedAt?.toString(), hasFace = false,
                id = it.id, person = PersonSummary(displayName = it.person.displayName, id = it.person.id),
                status = if (it.grantedAt != null) FaceRecognitionProfileStatus.Granted else FaceRecognitionProfileStatus.Pending,
                subject = FaceRecognitionSubject.Contact,
            )
        },
    )

    /** Who may recognize the viewer: the consents the viewer granted. */
    fun faceRecognizers(viewer: Account) = FaceRecognizerList(
        faceRequests.values.mapNotNull { request ->
            request.grantedAt?.takeIf { request.person === viewer }?.let {
                FaceRecognizer(grantedAt = it.toString(), hasFace = false, owner = PersonSummary(displayName = request.requester.displayName, id = request.requester.id))
            }
        },
    )

    /** Drops one of the viewer's profiles ([mine]) or a consent the viewer granted to the person [id]. */
    fun forgetFace(viewer: Account, id: String, mine: Boolean) {
        val request = faceRequests.values.firstOrNull {
            if (mine) it.id == id && it.requester === viewer else it.requester.id == id && it.person === viewer && it.grantedAt != null
        } ?: throw Refusal(404, "face_profile_not_found")
        faceRequests.remove(request.id)
        realtime.publish(listOf(viewer.id, (if (mine) request.person else request.requester).id), RealtimeHint(kind = RealtimeHintKind.MessengerChanged))
    }

    /** Each group may have its own agents beside the main one; there is no limit here. */
    fun capability() = GroupAgentCapability(available = true, main = true, multiple = true)

    fun agents(viewer: Account) = AgentList(agents.values.filter { it.owner === viewer }.map { agent ->
        detail(agent).let { AgentSummary(createdAt = it.createdAt, id = it.id, name = it.name, revision = it.revision, roomId = it.roomId, status = it.status) }
    })

    /** One of the viewer's own agents; null for any other id (the main agent is served elsewhere). */
    fun agent(viewer: Account, agentId: String): AgentResponse? = agents[agentId]?.takeIf { it.owner === viewer }?.let { AgentResponse(detail(it)) }

    /** A new agent of the viewer's, with a chat of its own; a repeated request gets the agent it made. */
    fun createAgent(viewer: Account, input: CreateAgentInput): AgentResponse {
        agents.values.firstOrNull { it.owner === viewer && it.request == input.clientRequestId }?.let { return AgentResponse(detail(it)) }
        val name = input.name.trim()
        if (name.isEmpty()) throw Refusal(400, "invalid_title")
        val id = UUID.randomUUID().toString()
        val room = messenger.newRoom(RoomInfoPurpose.Agent, RoomInfoKind.Direct, name, viewer, emptyList())
        room.members[id] = Messenger.Member(id, null, RoomMemberRole.Member).also { it.agentName = name }
        val agent = OwnAgent(id, viewer, name, input.prompt.orEmpty(), room.id, input.clientRequestId)
        agents[id] = agent
        return AgentResponse(detail(agent))
    }

    /** Adds one of the viewer's agents to a group the viewer manages. */
    fun attachAgent(viewer: Account, roomId: String, input: AttachRoomAgent) {
        val room = managed(viewer, roomId)
        val agent = agents[input.sourceAgentId]?.takeIf { it.owner === viewer } ?: throw Refusal(404, "agent_not_found")
        room.members.getOrPut(agent.id) { Messenger.Member(agent.id, null, RoomMemberRole.Member).also { it.agentName = agent.name } }
        messenger.changed(room, reason = null)
    }

    /** Brings the viewer's main agent into a group the viewer manages; a group seats one main agent. */
    fun attachMainAgent(viewer: Account, roomId: String): RoomAgentResponse {
        val room = managed(viewer, roomId)
        val id = "agent-${viewer.id}"
        if (main(room)?.id.let { it != null && it != id }) throw Refusal(409, "room_main_agent_present")
        val member = room.members.getOrPut(id) { Messenger.Member(id, null, RoomMemberRole.Member) }
        messenger.changed(room, reason = null)
        return RoomAgentResponse(summary(room, member))
    }

    /** Takes an agent out of a group the viewer manages. */
    fun detachAgent(viewer: Account, roomId: String, agentId: String) {
        val room = managed(viewer, roomId)
        room.members[agentId]?.takeIf { it.account == null } ?: throw Refusal(404, "group_agent_not_found")
        room.members.remove(agentId)
        grants.remove(room.id to agentId)
        messenger.changed(room, reason = null)
    }

    fun detachMainAgent(viewer: Account, roomId: String) = detachAgent(viewer, roomId, "agent-${viewer.id}")

    /** The agents in a room the viewer is in; one who manages it may add and remove them. */
    fun roomAgents(viewer: Account, roomId: String): RoomAgentList {
        val room = messenger.joined(viewer, roomId)
        val manages = messenger.info(room, viewer).canManage
        val present = room.members.values.filter { it.account == null }
        return RoomAgentList(
            agents = present.map { summary(room, it) }, canAdd = manages, canAddMain = manages && main(room) == null,
            canRemove = manages, ownAgentIds = present.filter { agents[it.id]?.owner === viewer }.map { it.id },
            ownsMain = "agent-${viewer.id}" in room.members,
        )
    }

    /** A main agent's member id is `agent-<owner>`; any other agent member is someone's own agent. The room is the agent's home chat. */
    private fun summary(room: Messenger.Room, member: Messenger.Member): RoomAgentSummary {
        val own = agents[member.id]
        val owner = own?.owner ?: accounts.byId(member.id.removePrefix("agent-"))
        val home = own?.roomId ?: owner?.let { messenger.mainRoom(it).room.id }
        return RoomAgentSummary(
            createdAt = room.createdAt.toString(), id = member.id,
            kind = if (own != null) RoomAgentKind.Agent else RoomAgentKind.Main, name = member.name,
            ownerName = owner?.displayName, revision = (own?.revision ?: 1).toString(), roomId = home ?: room.id, status = AgentStatus.Ready,
        )
    }

    private fun main(room: Messenger.Room) = room.members.values.firstOrNull { it.account == null && it.id !in agents }

    /** New instructions for one of the viewer's agents, written over the revision the viewer read. */
    fun updateDocuments(viewer: Account, agentId: String, input: UpdateAgentDocumentsInput): AgentResponse {
        val agent = agents[agentId]?.takeIf { it.owner === viewer } ?: throw Refusal(404, "agent_not_found")
        if (input.previousRevision != agent.revision.toString()) throw Refusal(409, "agent_revision_conflict")
        agent.prompt = input.prompt.trim()
        agent.revision++
        realtime.publish(listOf(viewer.id), RealtimeHint(kind = RealtimeHintKind.AgentsChanged))
        return AgentResponse(detail(agent))
    }

    fun nativePrompt(viewer: Account) = NativeAgentPrompt(nativePrompts[viewer.id].orEmpty())

    /** The chat-agent card's values: the instructions of the target room's agent, the native agent's in the main room. */
    fun instruction(viewer: Account, target: Map<String, JsonElement>): Map<String, JsonElement> {
        val roomId = target.text("roomId") ?: throw Refusal(422, "target_missing")
        val prompt = if (messenger.mainRoom(viewer).room.id == roomId) nativePrompt(viewer).text else roomAgent(viewer, roomId).prompt
        return mapOf("roomId" to JsonPrimitive(roomId), "instruction" to JsonPrimitive(prompt))
    }

    /** An applied or undone chat-agent card: new instructions for that agent. */
    fun writeInstruction(viewer: Account, values: Map<String, JsonElement>) {
        val roomId = values.text("roomId") ?: throw Refusal(422, "target_missing")
        val prompt = values.text("instruction").orEmpty()
        if (messenger.mainRoom(viewer).room.id == roomId) setNativePrompt(viewer, UpdateNativeAgentPrompt(UUID.randomUUID().toString(), prompt))
        else roomAgent(viewer, roomId).let { updateDocuments(viewer, it.id, UpdateAgentDocumentsInput(UUID.randomUUID().toString(), it.revision.toString(), prompt)) }
    }

    private fun roomAgent(viewer: Account, roomId: String) =
        messenger.joined(viewer, roomId).members.values.firstNotNullOfOrNull { agents[it.id]?.takeIf { agent -> agent.owner === viewer } } ?: throw Refusal(404, "agent_not_found")

    /** The viewer's own words for the native agent; empty ones are refused. */
    fun setNativePrompt(viewer: Account, input: UpdateNativeAgentPrompt): NativeAgentPrompt {
        if (input.text.isBlank()) throw Refusal(400, "native_prompt_empty")
        nativePrompts[viewer.id] = input.text.trim()
        return nativePrompt(viewer)
    }

    /** Whether the viewer let its own agent [agentId] read the viewer's DM history in group [roomId]. */
    fun grant(viewer: Account, roomId: String, agentId: String): DmHistoryGrantState {
        val (room, agent) = grantee(viewer, roomId, agentId)
        val grant = grants[room.id to agent.id]
        return DmHistoryGrantState(disclosure(room, agent), grant?.first, grant?.second ?: DmHistoryGrantStateStatus.Absent)
    }

    /** Asks for the grant: it waits for the viewer's confirmation; one already given stays. */
    fun requestGrant(viewer: Account, roomId: String, agentId: String): DmHistoryGrantRequested {
        val (room, agent) = grantee(viewer, roomId, agentId)
        val grant = grants.getOrPut(room.id to agent.id) { UUID.randomUUID().toString() to DmHistoryGrantStateStatus.Pending }
        val status = if (grant.second == DmHistoryGrantStateStatus.Active) DmHistoryGrantRequestedStatus.Active else DmHistoryGrantRequestedStatus.Pending
        return DmHistoryGrantRequested(disclosure(room, agent), grant.first, status)
    }

    fun confirmGrant(viewer: Account, roomId: String, agentId: String): DmHistoryGrantConfirmed {
        val (room, agent) = grantee(viewer, roomId, agentId)
        val grant = grants[room.id to agent.id] ?: throw Refusal(404, "dm_history_grant_not_found")
        grants[room.id to agent.id] = grant.first to DmHistoryGrantStateStatus.Active
        messenger.changed(room, reason = null)
        return DmHistoryGrantConfirmed(grant.first)
    }

    fun revokeGrant(viewer: Account, roomId: String, agentId: String) {
        val (room, agent) = grantee(viewer, roomId, agentId)
        grants.remove(room.id to agent.id) ?: throw Refusal(404, "dm_history_grant_not_found")
        messenger.changed(room, reason = null)
    }

    private fun grantee(viewer: Account, roomId: String, agentId: String): Pair<Messenger.Room, OwnAgent> {
        val room = messenger.joined(viewer, roomId)
        if (room.kind != RoomInfoKind.Group) throw Refusal(404, "group_not_found")
        val agent = agents[agentId]?.takeIf { it.owner === viewer && it.id in room.members } ?: throw Refusal(404, "group_agent_not_found")
        return room to agent
    }

    private fun disclosure(room: Messenger.Room, agent: OwnAgent) =
        DmHistoryDisclosure(agentName = agent.name, audienceSize = room.members.values.count { it.account != null && it.account !== agent.owner }.toDouble())

    /**
     * A new photo (a multipart `file` part), or none when [body] is null, for a room the viewer
     * manages, if [expected] (the `If-Match` header) is its current revision.
     */
    fun avatar(viewer: Account, roomId: String, expected: String?, contentType: String?, body: ByteArray?): AvatarRevisionReceipt {
        val room = managed(viewer, roomId)
        if ((expected ?: "null") != (room.avatarRevision ?: "null")) throw Refusal(409, "avatar_changed")
        if (body == null) photos.remove(room.id) else photos[room.id] = filePart(contentType, body)
        room.avatarRevision = body?.let { UUID.randomUUID().toString() }
        messenger.changed(room, reason = null)
        return AvatarRevisionReceipt(room.avatarRevision)
    }

    fun photo(viewer: Account, roomId: String): Pair<String, ByteArray> =
        photos[messenger.joined(viewer, roomId).id] ?: throw Refusal(404, "avatar_not_found")

    private fun filePart(contentType: String?, body: ByteArray): Pair<String, ByteArray> {
        val boundary = contentType?.substringAfter("boundary=", "")?.trim('"')?.takeIf { it.isNotEmpty() } ?: throw Refusal(400, "multipart_required")
        MultipartReader(Buffer().write(body), boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                if ("name=\"file\"" in part.headers["Content-Disposition"].orEmpty()) {
                    return (part.headers["Content-Type"] ?: "application/octet-stream") to part.body.readByteArray()
                }
            }
        }
        throw Refusal(400, "file_required")
    }

    private fun managed(viewer: Account, roomId: String) =
        messenger.joined(viewer, roomId).also { if (!messenger.info(it, viewer).canManage) throw Refusal(403, "room_owner_required") }

    private fun changeFolder(viewer: Account, folderId: String, change: (RoomFolder) -> RoomFolder): RoomFolder {
        val own = messenger.folders[viewer.id]
        val entry = own?.entries?.firstOrNull { it.value.id == folderId } ?: throw Refusal(404, "folder_not_found")
        entry.setValue(change(entry.value))
        tell(viewer, null)
        return entry.value
    }

    private fun detail(agent: OwnAgent) = AgentDetail(
        createdAt = agent.createdAt.toString(), id = agent.id, name = agent.name, prompt = agent.prompt, revision = agent.revision.toString(),
        roomId = agent.roomId, status = AgentStatus.Ready,
    )

    private fun live(invitation: Invitation) = invitation.status == GroupInvitationStatus.Pending && invitation.expires.isAfter(Instant.now())

    private fun render(invitation: Invitation) = GroupInvitation(
        expiresAt = invitation.expires.toString(), generation = "1", id = invitation.id,
        invitee = AuthUser(displayName = invitation.invitee.displayName, id = invitation.invitee.id),
        inviter = AuthUser(displayName = invitation.inviter.displayName, id = invitation.inviter.id),
        room = GroupInvitationRoom(invitation.roomId, messenger.rooms[invitation.roomId]?.title.orEmpty()),
        status = invitation.status,
    )

    private fun tell(viewer: Account, roomId: String?) =
        realtime.publish(listOf(viewer.id), RealtimeHint(kind = RealtimeHintKind.MessengerChanged, roomId = roomId))

    private companion object {
        const val PAGE = 50
        const val EXCERPT = 200
        val INVITATION_LIFETIME: Duration = Duration.ofDays(7)
    }
}

internal fun StubServer.Call.roomRoutes(rooms: Rooms): MockResponse? = with(server) {
    when {
        at("POST", "rooms", "*", "hide") -> json(rooms.hide(viewer(), segments[1]))
        at("POST", "rooms", "*", "unhide") -> json(rooms.unhide(viewer(), segments[1]))
        at("DELETE", "rooms", "*", "members", "*") -> rooms.removeMember(viewer(), segments[1], segments[3]).let { empty() }
        at("DELETE", "rooms", "*") -> json(rooms.delete(viewer(), segments[1]))
        at("PUT", "room-folders", "order") -> json(rooms.reorderFolders(viewer(), body<ReorderRoomFolders>()))
        at("PUT", "room-folders", "*") -> json(rooms.renameFolder(viewer(), segments[1], body<RenameRoomFolder>()))
        at("DELETE", "room-folders", "*") -> rooms.deleteFolder(viewer(), segments[1]).let { empty() }
        at("PUT", "room-folders", "*", "rooms", "*") -> json(rooms.place(viewer(), segments[1], segments[3], inside = true))
        at("DELETE", "room-folders", "*", "rooms", "*") -> json(rooms.place(viewer(), segments[1], segments[3], inside = false))
        at("GET", "replies") -> json(rooms.replies(viewer(), query("before"), query("limit")?.toInt() ?: 50))
        at("GET", "search", "rooms") -> json(rooms.searchRooms(viewer(), query("q").orEmpty(), query("before")))
        at("POST", "rooms", "*", "invitations") -> json(rooms.invite(viewer(), segments[1], body<CreateGroupInvitation>()))
        at("DELETE", "rooms", "*", "invitations", "*") -> json(rooms.revokeInvitation(viewer(), segments[1], segments[3]))
        at("GET", "rooms", "*", "invitations") -> json(rooms.roomInvitations(viewer(), segments[1]))
        at("GET", "group-invitations") -> json(rooms.myInvitations(viewer()))
        at("POST", "group-invitations", "*", "decision") -> rooms.decide(viewer(), segments[1], body<DecideGroupInvitation>()).let { empty() }
        at("PUT", "contacts", "*", "face-recognition") -> json(rooms.setFaceRecognition(viewer(), segments[1], body<SetFaceRecognition>()))
        at("GET", "face-recognition", "requests") -> json(rooms.faceRequests(viewer()))
        at("GET", "face-recognition", "profiles") -> json(rooms.faceProfiles(viewer()))
        at("DELETE", "face-recognition", "profiles", "*") -> rooms.forgetFace(viewer(), segments[2], mine = true).let { empty() }
        at("GET", "face-recognition", "recognized-by") -> json(rooms.faceRecognizers(viewer()))
        at("DELETE", "face-recognition", "recognized-by", "*") -> rooms.forgetFace(viewer(), segments[2], mine = false).let { empty() }
        at("POST", "face-recognition", "requests", "*", "decision") -> json(rooms.decideFace(viewer(), segments[2], body<DecideFaceConsent>()))
        at("GET", "group-agents", "capability") -> viewer().let { json(rooms.capability()) }
        at("GET", "agents", "native", "prompt") -> json(rooms.nativePrompt(viewer()))
        at("PUT", "agents", "native", "prompt") -> json(rooms.setNativePrompt(viewer(), body<UpdateNativeAgentPrompt>()))
        at("PUT", "agents", "*", "documents") -> json(rooms.updateDocuments(viewer(), segments[1], body<UpdateAgentDocumentsInput>()))
        at("GET", "agents") -> json(rooms.agents(viewer()))
        at("POST", "agents") -> json(rooms.createAgent(viewer(), body<CreateAgentInput>()))
        at("GET", "agents", "*") -> rooms.agent(viewer(), segments[1])?.let { json(it) }
        at("POST", "rooms", "*", "agents") -> rooms.attachAgent(viewer(), segments[1], body<AttachRoomAgent>()).let { empty() }
        at("GET", "rooms", "*", "agents") -> json(rooms.roomAgents(viewer(), segments[1]))
        at("PUT", "rooms", "*", "main-agent") -> json(rooms.attachMainAgent(viewer(), segments[1]))
        at("DELETE", "rooms", "*", "main-agent") -> rooms.detachMainAgent(viewer(), segments[1]).let { empty() }
        at("DELETE", "rooms", "*", "agents", "*") -> rooms.detachAgent(viewer(), segments[1], segments[3]).let { empty() }
        at("GET", "rooms", "*", "agents", "*", "dm-history-grant") -> json(rooms.grant(viewer(), segments[1], segments[3]))
        at("POST", "rooms", "*", "agents", "*", "dm-history-grant") -> json(rooms.requestGrant(viewer(), segments[1], segments[3]))
        at("POST", "rooms", "*", "agents", "*", "dm-history-grant", "confirm") -> json(rooms.confirmGrant(viewer(), segments[1], segments[3]))
        at("DELETE", "rooms", "*", "agents", "*", "dm-history-grant") -> rooms.revokeGrant(viewer(), segments[1], segments[3]).let { empty() }
        at("POST", "rooms", "*", "avatar") ->
            json(rooms.avatar(viewer(), segments[1], request.headers["If-Match"], request.headers["Content-Type"], request.body?.toByteArray() ?: ByteArray(0)))
        at("DELETE", "rooms", "*", "avatar") -> json(rooms.avatar(viewer(), segments[1], request.headers["If-Match"], null, null))
        at("GET", "rooms", "*", "avatar", "content") -> rooms.photo(viewer(), segments[1]).let { (type, bytes) ->
            MockResponse.Builder().code(200).setHeader("Content-Type", type).body(Buffer().write(bytes)).build()
        }
        else -> null
    }
}
