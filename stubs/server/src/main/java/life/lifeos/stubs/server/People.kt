// Local stand-in for the program's server (which can't be had here): the people side of its
// messenger, on top of the rooms of Messenger.kt. Each account's contact book (with aliases), the
// people it blocked, a person's card and the direct chat's preferences, and a group's title,
// description, members, roles and owner, kept in memory; each write tells the open clients
// through the realtime channel.
package life.lifeos.stubs.server

import java.time.Instant
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import java.util.UUID
import kotlinx.serialization.json.JsonPrimitive
import life.lifeos.core.contracts.AcceptedGroupInviteLink
import life.lifeos.core.contracts.AuthUser
import life.lifeos.core.contracts.CreateGroupInviteLink
import life.lifeos.core.contracts.CreateThreadTopic
import life.lifeos.core.contracts.GroupDepartureReceipt
import life.lifeos.core.contracts.GroupDepartureReceiptOutcome
import life.lifeos.core.contracts.GroupInviteLink
import life.lifeos.core.contracts.GroupInviteLinkList
import life.lifeos.core.contracts.GroupInviteLinkPreview
import life.lifeos.core.contracts.GroupInviteLinkPreviewRoom
import life.lifeos.core.contracts.GroupInviteLinkPreviewRoomKind
import life.lifeos.core.contracts.IssuedGroupInviteLink
import life.lifeos.core.contracts.LeaveOwnedGroup
import life.lifeos.core.contracts.RenameProfile
import life.lifeos.core.contracts.ResolvedGroupInviteLink
import life.lifeos.core.contracts.RoomThreads
import life.lifeos.core.contracts.SendRoomMessage
import life.lifeos.core.contracts.ThreadSummary
import life.lifeos.core.contracts.AddContactInput
import life.lifeos.core.contracts.AddRoomMember
import life.lifeos.core.contracts.BlockedPeopleList
import life.lifeos.core.contracts.BlockedPerson
import life.lifeos.core.contracts.ChangeGroupMemberRole
import life.lifeos.core.contracts.ContactList
import life.lifeos.core.contracts.ContactSearchPage
import life.lifeos.core.contracts.ContactSummary
import life.lifeos.core.contracts.GroupMemberRole
import life.lifeos.core.contracts.GroupMemberRoleReceipt
import life.lifeos.core.contracts.GroupOwnershipTransferReceipt
import life.lifeos.core.contracts.MainRoomSnapshot
import life.lifeos.core.contracts.PersonBlock
import life.lifeos.core.contracts.PersonDetail
import life.lifeos.core.contracts.RealtimeHint
import life.lifeos.core.contracts.RealtimeHintKind
import life.lifeos.core.contracts.ReplaceContactAliasInput
import life.lifeos.core.contracts.RoomInfoKind
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.contracts.RoomMemberRole
import life.lifeos.core.contracts.RoomPreferences
import life.lifeos.core.contracts.TransferGroupOwnership
import life.lifeos.core.contracts.UpdateGroupInput
import life.lifeos.core.contracts.contractJson
import mockwebserver3.MockResponse

class People(private val messenger: Messenger, private val accounts: Accounts, private val settings: Settings, private val realtime: Realtime) {
    private class Link(val id: String, val roomId: String, val token: String, val by: Account, val expires: Instant, val maxUses: Double?) {
        val createdAt: Instant = Instant.now()
        var uses = 0.0
        var revokedAt: Instant? = null
        val open: Boolean get() = revokedAt == null && expires.isAfter(Instant.now()) && (maxUses == null || uses < maxUses)
    }

    private val books = HashMap<String, LinkedHashMap<String, ContactSummary>>()
    private val blocks = HashMap<String, LinkedHashMap<String, Instant>>()
    private val links = LinkedHashMap<String, Link>()

    init {
        // In a direct chat, one who blocked the other is refused with the one uniform reason; the blocked
        // one is not told, and what it writes stays hidden from the one who blocked it.
        messenger.gate = { viewer, room ->
            val other = room.members.values.firstNotNullOfOrNull { it.account?.takeIf { person -> person.id != viewer.id } }
            when {
                room.purpose != RoomInfoPurpose.Direct || other == null -> emptySet()
                other.id in blocked(viewer) -> throw Refusal(403, "person_blocked")
                viewer.id in blocked(other) -> setOf(other.id)
                else -> emptySet()
            }
        }
    }

    /** The names and icons of the topics started in each room, by their first message. */
    private val topics = HashMap<String, LinkedHashMap<String, Pair<String, String?>>>()

    /** The viewer's contacts, by the name the viewer sees. */
    fun contacts(viewer: Account) = ContactList(book(viewer).values.sortedBy { (it.alias ?: it.displayName).lowercase() })

    /** The viewer's contacts whose name, alias, handle or e-mail holds [query], and the other people it finds. */
    fun search(viewer: Account, query: String): ContactSearchPage {
        val q = query.trim().removePrefix("@").lowercase()
        val own = book(viewer).values.filter { c ->
            q.isNotEmpty() && listOfNotNull(c.alias, c.displayName, c.handle, accounts.byId(c.id)?.email).any { q in it.lowercase() }
        }
        val byHandle = others(viewer).filter { q.isNotEmpty() && settings.profile(it).handle == q }
        val others = (byHandle.map { it.id } + messenger.people(viewer, q).people.map { it.id }).distinct()
            .filter { it !in book(viewer) }.map { summary(messenger.person(it)) }
        return ContactSearchPage(own, others)
    }

    /** Saves a person (by id, or by handle or e-mail in [AddContactInput.query]); one already saved stays as it is. */
    fun add(viewer: Account, input: AddContactInput): ContactSummary {
        val q = input.query?.trim()?.removePrefix("@")?.lowercase()?.takeIf { it.isNotEmpty() }
        val person = input.personId?.let(messenger::person)
            ?: q?.let { others(viewer).firstOrNull { it.email.lowercase() == q || settings.profile(it).handle == q } }
            ?: throw Refusal(404, "person_not_found")
        if (person.id == viewer.id) throw Refusal(400, "contact_self")
        return book(viewer).getOrPut(person.id) {
            ContactSummary(
                addedAt = Instant.now().toString(), alias = input.alias?.trim()?.ifEmpty { null }, displayName = person.displayName,
                handle = settings.profile(person).handle, id = person.id,
            )
        }.also { tell(viewer) }
    }

    fun remove(viewer: Account, personId: String) {
        book(viewer).remove(personId) ?: throw Refusal(404, "contact_not_found")
        tell(viewer)
    }

    /** A new alias, or none when it is blank or null. */
    fun alias(viewer: Account, personId: String, input: ReplaceContactAliasInput): ContactSummary {
        val contact = book(viewer)[personId] ?: throw Refusal(404, "contact_not_found")
        return contact.copy(alias = input.alias?.trim()?.ifEmpty { null }).also { book(viewer)[personId] = it; tell(viewer) }
    }

    fun block(viewer: Account, personId: String): PersonBlock {
        val person = messenger.person(personId)
        if (person.id == viewer.id) throw Refusal(400, "block_self")
        val at = blocked(viewer).getOrPut(person.id) { Instant.now() }
        tell(viewer)
        return PersonBlock(blockedAt = at.toString(), personId = person.id)
    }

    fun unblock(viewer: Account, personId: String) {
        blocked(viewer).remove(personId)
        tell(viewer)
    }

    fun blockedPeople(viewer: Account) = BlockedPeopleList(
        blocked(viewer).map { (id, at) ->
            val person = messenger.person(id)
            BlockedPerson(blockedAt = at.toString(), displayName = person.displayName, handle = settings.profile(person).handle, id = id)
        },
    )

    /** A person's card as the viewer sees it: the alias as name, whether saved or blocked. */
    fun person(viewer: Account, personId: String): PersonDetail {
        val person = messenger.person(personId)
        val contact = book(viewer)[person.id]
        return PersonDetail(
            blockedByMe = person.id in blocked(viewer), displayName = contact?.alias ?: person.displayName,
            handle = settings.profile(person).handle, id = person.id, inContacts = contact != null, isSelf = person.id == viewer.id,
        )
    }

    /** The viewer's pin and mute of the direct chat with [personId], null while there is none. */
    fun chatPreferences(viewer: Account, personId: String): JsonObject {
        val person = messenger.person(personId)
        val room = messenger.rooms.values.firstOrNull { it.purpose == RoomInfoPurpose.Direct && it.members.keys == setOf(viewer.id, person.id) }
        val chat = room?.let {
            val info = messenger.info(it, viewer)
            RoomPreferences(
                markedUnread = it.members.getValue(viewer.id).markedUnread, muted = info.muted == true, mutedUntil = info.mutedUntil,
                pinned = info.pinned == true, pinnedAt = info.pinnedAt, roomId = it.id,
            )
        }
        return JsonObject(mapOf("chat" to (chat?.let { contractJson.encodeToJsonElement(RoomPreferences.serializer(), it) } ?: kotlinx.serialization.json.JsonNull)))
    }

    /** A new title and description of a group the viewer manages; a blank title is refused. */
    fun updateGroup(viewer: Account, roomId: String, input: UpdateGroupInput): MainRoomSnapshot {
        val room = managed(viewer, roomId)
        val title = input.title?.trim()
        if (title != null && title.isEmpty()) throw Refusal(400, "invalid_title")
        title?.let { room.title = it }
        input.description?.let { room.description = it.trim().ifEmpty { null } }
        messenger.changed(room, reason = null)
        return messenger.snapshot(room, viewer, before = null)
    }

    /** The group card's values: the name and description of the group its target names. */
    fun groupValues(viewer: Account, target: Map<String, JsonElement>): Map<String, JsonElement> =
        managed(viewer, target.text("roomId") ?: throw Refusal(422, "target_missing")).let {
            mapOf("roomId" to JsonPrimitive(it.id), "name" to JsonPrimitive(it.title), "description" to JsonPrimitive(it.description.orEmpty()))
        }

    /** An applied or undone group card: the group's new name and description. */
    fun writeGroup(viewer: Account, values: Map<String, JsonElement>) {
        updateGroup(viewer, values.text("roomId") ?: throw Refusal(422, "target_missing"), UpdateGroupInput(values.text("description"), values.text("name")))
    }

    fun addMember(viewer: Account, roomId: String, input: AddRoomMember): MainRoomSnapshot {
        val room = managed(viewer, roomId)
        val person = messenger.person(input.personId)
        if (viewer.id in blocked(person)) throw Refusal(403, "person_blocked")
        room.members.getOrPut(person.id) { Messenger.Member(person.id, person, RoomMemberRole.Member) }
        messenger.changed(room, reason = null)
        return messenger.snapshot(room, viewer, before = null)
    }

    /** The owner makes a member an admin or a plain member again; the owner's own role stays. */
    fun changeRole(viewer: Account, roomId: String, input: ChangeGroupMemberRole): GroupMemberRoleReceipt {
        val room = managed(viewer, roomId)
        val member = room.members[input.personId]?.takeIf { it.account != null } ?: throw Refusal(404, "person_not_found")
        if (member.role == RoomMemberRole.Owner) throw Refusal(409, "owner_role_fixed")
        member.role = when (input.role) {
            GroupMemberRole.Admin -> RoomMemberRole.Admin
            GroupMemberRole.Member -> RoomMemberRole.Member
            else -> throw Refusal(400, "role_unknown")
        }
        messenger.changed(room, reason = null)
        return GroupMemberRoleReceipt(personId = member.id, role = input.role, roomId = room.id)
    }

    /** The owner hands the group to another of its people and stays as a plain member. */
    fun transfer(viewer: Account, roomId: String, input: TransferGroupOwnership): GroupOwnershipTransferReceipt {
        val room = managed(viewer, roomId)
        val successor = room.members[input.successorPersonId]?.takeIf { it.account != null && it.id != viewer.id }
            ?: throw Refusal(404, "person_not_found")
        successor.role = RoomMemberRole.Owner
        room.members.getValue(viewer.id).role = RoomMemberRole.Member
        messenger.changed(room, reason = null)
        return GroupOwnershipTransferReceipt(managementOwnerTenantId = successor.id, roomId = room.id)
    }

    /** The owner leaves: the group goes to the successor, or, with no one named, is archived for good. */
    fun leaveOwned(viewer: Account, roomId: String, input: LeaveOwnedGroup): GroupDepartureReceipt {
        val room = managed(viewer, roomId)
        val outcome = if (input.successorPersonId != null) {
            transfer(viewer, roomId, TransferGroupOwnership(input.clientRequestId, input.successorPersonId))
            GroupDepartureReceiptOutcome.Transferred
        } else GroupDepartureReceiptOutcome.Archived
        messenger.changed(room, reason = null)
        if (outcome == GroupDepartureReceiptOutcome.Archived) messenger.rooms.remove(room.id) else room.members.remove(viewer.id)
        return GroupDepartureReceipt(outcome = outcome, roomId = room.id)
    }

    fun inviteLinks(viewer: Account, roomId: String): GroupInviteLinkList {
        val room = managed(viewer, roomId)
        return GroupInviteLinkList(links.values.filter { it.roomId == room.id }.reversed().map { listed(render(it)) })
    }

    /** A new link to join the group, for a week unless [CreateGroupInviteLink.expiresAt] says otherwise. */
    fun createInviteLink(viewer: Account, roomId: String, input: CreateGroupInviteLink): IssuedGroupInviteLink {
        val room = managed(viewer, roomId)
        if (input.maxUses != null && input.maxUses < 1) throw Refusal(400, "max_uses_invalid")
        val expires = input.expiresAt?.let(Instant::parse) ?: Instant.now().plusSeconds(WEEK)
        if (!expires.isAfter(Instant.now())) throw Refusal(400, "expiry_invalid")
        val link = links[input.clientRequestId] ?: Link(
            UUID.randomUUID().toString(), room.id, "${UUID.randomUUID()}.${secret()}", viewer, expires, input.maxUses,
        ).also { links[input.clientRequestId] = it }
        return render(link)
    }

    fun revokeInviteLink(viewer: Account, roomId: String, linkId: String): GroupInviteLink {
        val room = managed(viewer, roomId)
        val link = links.values.firstOrNull { it.id == linkId && it.roomId == room.id } ?: throw Refusal(404, "invite_link_not_found")
        link.revokedAt = link.revokedAt ?: Instant.now()
        return listed(render(link))
    }

    fun preview(token: String): GroupInviteLinkPreview {
        val link = usable(token)
        val room = messenger.rooms.getValue(link.roomId)
        return GroupInviteLinkPreview(
            expiresAt = link.expires.toString(), inviter = RenameProfile(link.by.displayName),
            room = GroupInviteLinkPreviewRoom(
                kind = if (room.purpose == RoomInfoPurpose.Channel) GroupInviteLinkPreviewRoomKind.Channel else GroupInviteLinkPreviewRoomKind.Group,
                memberCount = room.members.values.count { it.account != null }.toDouble(),
            ),
        )
    }

    /** The room of the link when the viewer is already in it, otherwise none. */
    fun resolve(viewer: Account, token: String) =
        ResolvedGroupInviteLink(usable(token).roomId.takeIf { viewer.id in messenger.rooms.getValue(it).members })

    fun accept(viewer: Account, token: String): AcceptedGroupInviteLink {
        val link = usable(token)
        val room = messenger.rooms.getValue(link.roomId)
        if (viewer.id !in room.members) {
            room.members[viewer.id] = Messenger.Member(viewer.id, viewer, RoomMemberRole.Member)
            link.uses += 1
            messenger.changed(room, reason = null)
        }
        return AcceptedGroupInviteLink(room.id)
    }

    /** The room's topics: the named ones and every message with replies, the newest first. */
    fun topics(viewer: Account, roomId: String): RoomThreads {
        val room = messenger.joined(viewer, roomId)
        val named = topics[room.id].orEmpty()
        val roots = room.messages.filter { it.threadRootId == null && it.deletedAt == null && (it.id in named || room.messages.any { r -> r.threadRootId == it.id }) }
        return RoomThreads(
            threads = roots.reversed().map { root ->
                val replies = room.messages.filter { it.threadRootId == root.id && it.deletedAt == null }
                ThreadSummary(
                    icon = named[root.id]?.second, messageCount = replies.size.toLong(), name = named[root.id]?.first,
                    root = messenger.thread(viewer, room.id, root.id, before = null).root,
                )
            },
        )
    }

    /** A new topic: its first message carries the text, or the name; a blank name is refused. */
    fun createTopic(viewer: Account, roomId: String, input: CreateThreadTopic): RoomThreads {
        val name = input.name.trim()
        if (name.isEmpty()) throw Refusal(400, "topic_name_empty")
        val sent = messenger.send(viewer, roomId, SendRoomMessage(clientRequestId = input.clientRequestId, text = input.text?.trim()?.ifEmpty { null } ?: name))
        topics.getOrPut(roomId) { LinkedHashMap() }[sent.message.id] = name to input.icon
        return topics(viewer, roomId)
    }

    /** An open link; a closed one is refused by why it closed, in the codes the program tells apart. */
    private fun usable(token: String): Link {
        val link = links.values.firstOrNull { it.token == token }?.takeIf { it.roomId in messenger.rooms } ?: throw Refusal(410, "invite_link_revoked")
        if (link.open) return link
        throw Refusal(410, if (link.revokedAt != null) "invite_link_revoked" else if (link.expires.isAfter(Instant.now())) "invite_link_exhausted" else "invite_link_expired")
    }

    private fun render(link: Link) = IssuedGroupInviteLink(
        createdAt = link.createdAt.toString(), createdBy = AuthUser(displayName = link.by.displayName, id = link.by.id),
        expiresAt = link.expires.toString(), id = link.id, maxUses = link.maxUses, revokedAt = link.revokedAt?.toString(),
        url = "$LINK_SCHEME://join/${link.token}", uses = link.uses,
    )

    private fun listed(link: IssuedGroupInviteLink) = GroupInviteLink(
        createdAt = link.createdAt, createdBy = link.createdBy, expiresAt = link.expiresAt, id = link.id, maxUses = link.maxUses,
        revokedAt = link.revokedAt, url = link.url, uses = link.uses,
    )

    /** 43 characters of URL-safe base64 from 32 random bytes. */
    private fun secret(): String = java.util.Base64.getUrlEncoder().withoutPadding()
        .encodeToString(ByteArray(32).also { java.security.SecureRandom().nextBytes(it) })

    private fun managed(viewer: Account, roomId: String) = messenger.joined(viewer, roomId).also {
        if (it.kind != RoomInfoKind.Group || it.members.getValue(viewer.id).role != RoomMemberRole.Owner) throw Refusal(403, "room_owner_required")
    }

    private fun others(viewer: Account) = accounts.all.filter { it.id != viewer.id }

    private fun summary(person: Account) = life.lifeos.core.contracts.PersonSummary(
        displayName = person.displayName, handle = settings.profile(person).handle, id = person.id,
    )

    private fun book(viewer: Account) = books.getOrPut(viewer.id) { LinkedHashMap() }

    private fun blocked(viewer: Account) = blocks.getOrPut(viewer.id) { LinkedHashMap() }

    private fun tell(viewer: Account) = realtime.publish(listOf(viewer.id), RealtimeHint(kind = RealtimeHintKind.MessengerChanged))

    private companion object {
        const val WEEK = 7 * 86_400L

        /** The scheme the program registers for links back into it (as in StubServer.kt). */
        const val LINK_SCHEME = "lifeos-prod"
    }
}

internal fun StubServer.Call.peopleRoutes(people: People): MockResponse? = with(server) {
    when {
        at("GET", "contacts") -> json(people.contacts(viewer()))
        at("GET", "contacts", "search") -> json(people.search(viewer(), query("q").orEmpty()))
        at("POST", "contacts") -> json(life.lifeos.core.contracts.SavedContact(people.add(viewer(), body<AddContactInput>())))
        at("DELETE", "contacts", "*") -> people.remove(viewer(), segments[1]).let { empty() }
        at("PUT", "contacts", "*", "alias") ->
            json(life.lifeos.core.contracts.SavedContact(people.alias(viewer(), segments[1], body<ReplaceContactAliasInput>())))
        at("GET", "people", "blocked") -> json(people.blockedPeople(viewer()))
        at("GET", "people", "*") -> viewer().let { viewer ->
            json(people.person(viewer, segments[1]).let { it.copy(faceRecognition = roomState.faceRecognition(viewer, it.id).takeIf { _ -> it.inContacts }) })
        }
        at("PUT", "people", "*", "block") -> json(people.block(viewer(), segments[1]))
        at("DELETE", "people", "*", "block") -> people.unblock(viewer(), segments[1]).let { empty() }
        at("GET", "people", "*", "chat-preferences") -> json(people.chatPreferences(viewer(), segments[1]))
        at("PATCH", "rooms", "*") -> json(people.updateGroup(viewer(), segments[1], body<UpdateGroupInput>()))
        at("POST", "rooms", "*", "members") -> body<AddRoomMember>().let { input ->
            json(people.addMember(viewer(), segments[1], input)).also { roomState.joined(messenger.person(input.personId), segments[1]) }
        }
        at("POST", "rooms", "*", "member-role") -> json(people.changeRole(viewer(), segments[1], body<ChangeGroupMemberRole>()))
        at("POST", "rooms", "*", "ownership", "transfer") -> json(people.transfer(viewer(), segments[1], body<TransferGroupOwnership>()))
        at("POST", "rooms", "*", "ownership", "leave") -> json(people.leaveOwned(viewer(), segments[1], body<LeaveOwnedGroup>()))
        at("GET", "rooms", "*", "invite-links") -> json(people.inviteLinks(viewer(), segments[1]))
        at("POST", "rooms", "*", "invite-links") -> json(people.createInviteLink(viewer(), segments[1], body<CreateGroupInviteLink>()))
        at("DELETE", "rooms", "*", "invite-links", "*") -> json(people.revokeInviteLink(viewer(), segments[1], segments[3]))
        at("GET", "group-invite-links", "preview") -> viewer().let { json(people.preview(query("token").orEmpty())) }
        at("POST", "group-invite-links", "resolve") -> json(people.resolve(viewer(), token(body<JsonObject>())))
        at("POST", "group-invite-links", "accept") -> viewer().let { viewer ->
            json(people.accept(viewer, token(body<JsonObject>())).also { roomState.joined(viewer, it.roomId) })
        }
        at("GET", "rooms", "*", "threads") -> json(people.topics(viewer(), segments[1]))
        at("POST", "rooms", "*", "threads") -> json(people.createTopic(viewer(), segments[1], body<CreateThreadTopic>()))
        // Removing someone answers with the room as it now is; leaving it, with nothing.
        at("DELETE", "rooms", "*", "members", "*") -> viewer().let { viewer ->
            roomState.removeMember(viewer, segments[1], segments[3])
            messenger.rooms[segments[1]]?.takeIf { viewer.id in it.members }?.let { json(messenger.snapshot(it, viewer, before = null)) } ?: empty()
        }
        else -> null
    }
}

private fun token(body: JsonObject): String = (body["token"] as? JsonPrimitive)?.content ?: throw Refusal(400, "bad_request")
