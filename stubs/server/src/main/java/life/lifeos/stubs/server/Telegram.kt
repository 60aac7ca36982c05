// Local stand-in for the program's server's Telegram relay (Telegram's own network can't be had
// here): the Telegram users it knows, made by logging in with a phone number, kept in memory with
// their dialogs, contacts, chat folders, and the groups and channels made through it, with their
// members, rights and invite links. A login code "sent" to a phone, and that user's two-step
// password, go to the log instead. A QR login is scanned, in place of the Telegram app of a phone
// already known here, with `POST /api/telegram/qr-scans?token=...&phone=...`; in the same way the
// Telegram app of a supergroup's creator turns its forum topics on with
// `POST /api/telegram/forums?peer=channel-...&phone=...`. Groups are bound to LifeOS rooms
// (`/api/telegram-groups/bindings`) through the relay's own bot, which joins them. Ads are not
// rebuilt: in a channel that a user only reads, the relay recommends another of its channels as the
// sponsored message. Every Telegram command finishes at once. The messages inside the chats are
// `TelegramChat.kt`'s.
package life.lifeos.stubs.server

import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.UUID
import kotlin.random.Random
import mockwebserver3.MockResponse
import okio.Buffer
import life.lifeos.core.contracts.AddTelegramContact
import life.lifeos.core.contracts.AddTelegramMembers
import life.lifeos.core.contracts.CreateTelegramChannel
import life.lifeos.core.contracts.CreateRoomInputLifeos
import life.lifeos.core.contracts.CreateTelegramFolder
import life.lifeos.core.contracts.CreateTelegramForumTopic
import life.lifeos.core.contracts.CreateTelegramGroupBinding
import life.lifeos.core.contracts.EditTelegramForumTopic
import life.lifeos.core.contracts.TelegramForumTopic
import life.lifeos.core.contracts.TelegramForumTopicChanged
import life.lifeos.core.contracts.TelegramForumTopicPage
import life.lifeos.core.contracts.TelegramGroupBinding
import life.lifeos.core.contracts.TelegramGroupBindingList
import life.lifeos.core.contracts.TelegramGroupBindingListBot
import life.lifeos.core.contracts.TelegramGroupBindingState
import life.lifeos.core.contracts.TelegramGroupChatKind
import life.lifeos.core.contracts.TelegramMessagePreview
import life.lifeos.core.contracts.TelegramSponsoredMessage
import life.lifeos.core.contracts.CreateTelegramInvite
import life.lifeos.core.contracts.EditTelegramChat
import life.lifeos.core.contracts.ListTelegramInvites
import life.lifeos.core.contracts.ListTelegramMembers
import life.lifeos.core.contracts.OpenTelegramChat
import life.lifeos.core.contracts.ProviderScopeUsageStatus
import life.lifeos.core.contracts.RealtimeHint
import life.lifeos.core.contracts.RealtimeHintKind
import life.lifeos.core.contracts.RevokeTelegramInvite
import life.lifeos.core.contracts.SearchTelegramPeers
import life.lifeos.core.contracts.SetTelegramAdmin
import life.lifeos.core.contracts.SetTelegramChatPhoto
import life.lifeos.core.contracts.SetTelegramPermissions
import life.lifeos.core.contracts.SetTelegramPresence
import life.lifeos.core.contracts.SendTelegramMessage
import life.lifeos.core.contracts.SetTelegramPrimaryAccount
import life.lifeos.core.contracts.StartTelegramLogin
import life.lifeos.core.contracts.StartTelegramLoginPhone
import life.lifeos.core.contracts.SubmitTelegramLoginCode
import life.lifeos.core.contracts.SubmitTelegramLoginPassword
import life.lifeos.core.contracts.TelegramAccountIdentity
import life.lifeos.core.contracts.TelegramAccountList
import life.lifeos.core.contracts.TelegramAccountState
import life.lifeos.core.contracts.TelegramAccountStatus
import life.lifeos.core.contracts.TelegramAccountSummary
import life.lifeos.core.contracts.TelegramActivity
import life.lifeos.core.contracts.TelegramAdminRights
import life.lifeos.core.contracts.TelegramArchiveSummary
import life.lifeos.core.contracts.TelegramChannelCreated
import life.lifeos.core.contracts.TelegramChannelKind
import life.lifeos.core.contracts.TelegramChatAction
import life.lifeos.core.contracts.TelegramChatActionInput
import life.lifeos.core.contracts.TelegramChatMember
import life.lifeos.core.contracts.TelegramChatMembers
import life.lifeos.core.contracts.TelegramChatProfile
import life.lifeos.core.contracts.TelegramChatRights
import life.lifeos.core.contracts.TelegramChatRole
import life.lifeos.core.contracts.TelegramCommandKind
import life.lifeos.core.contracts.TelegramCommandResult
import life.lifeos.core.contracts.TelegramCommandState
import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.contracts.TelegramContact
import life.lifeos.core.contracts.TelegramContactList
import life.lifeos.core.contracts.TelegramCreatedFolder
import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.contracts.TelegramDialogPage
import life.lifeos.core.contracts.TelegramDialogSource
import life.lifeos.core.contracts.TelegramFolder
import life.lifeos.core.contracts.TelegramFolderList
import life.lifeos.core.contracts.TelegramInviteJoined
import life.lifeos.core.contracts.TelegramInviteLink
import life.lifeos.core.contracts.TelegramInviteList
import life.lifeos.core.contracts.TelegramInvitePreview
import life.lifeos.core.contracts.TelegramInviteRequest
import life.lifeos.core.contracts.TelegramInviteResult
import life.lifeos.core.contracts.TelegramLogin
import life.lifeos.core.contracts.TelegramLoginCode
import life.lifeos.core.contracts.TelegramLoginCodeVia
import life.lifeos.core.contracts.TelegramLoginMethod
import life.lifeos.core.contracts.TelegramLoginQr
import life.lifeos.core.contracts.TelegramLoginStep
import life.lifeos.core.contracts.TelegramMediaRef
import life.lifeos.core.contracts.TelegramMemberAction
import life.lifeos.core.contracts.TelegramMemberActionInput
import life.lifeos.core.contracts.TelegramMemberFilter
import life.lifeos.core.contracts.TelegramMemberInvitee
import life.lifeos.core.contracts.TelegramMemberRights
import life.lifeos.core.contracts.TelegramMemberStatus
import life.lifeos.core.contracts.TelegramMembersAdded
import life.lifeos.core.contracts.TelegramOpenedChat
import life.lifeos.core.contracts.TelegramOpenedChatKind
import life.lifeos.core.contracts.TelegramPeerHit
import life.lifeos.core.contracts.TelegramPeerKind
import life.lifeos.core.contracts.TelegramPeerPresence
import life.lifeos.core.contracts.TelegramPeerSearch
import life.lifeos.core.contracts.TelegramPresence
import life.lifeos.core.contracts.TelegramPresenceStatus
import life.lifeos.core.contracts.TelegramPreviewRequest
import life.lifeos.core.contracts.TelegramPreviewText
import life.lifeos.core.contracts.TelegramPreviewTexts
import life.lifeos.core.contracts.TelegramSavedTarget
import life.lifeos.core.contracts.TelegramSettings

class Telegram(private val realtime: Realtime, private val send: (String) -> Unit) {
    /** A Telegram user of the relay, made by the first login with its phone; the relay's own bot has a name and no phone. */
    private class User(val id: Long, val phone: String, val password: String, val username: String = "u" + phone.filter(Char::isDigit), val name: String? = null) {
        val peer get() = "user-$id"
        val chats = LinkedHashMap<String, Place>()
        val contacts = LinkedHashMap<String, String>()
        val folders = mutableListOf<Folder>()
        var online = false
        var seenAt: Instant = Instant.now()
    }

    /** How one of a user's dialogs is kept in the list. */
    private class Place {
        var pinned = false
        var archived = false
        var unread = false
        val since: Instant = Instant.now()
    }

    private class Folder(val id: Long, val title: String, val peers: List<String>)

    /** A LifeOS account's link to a Telegram user. */
    private class Linked(val owner: Account, val user: User, val connectedAt: Instant) {
        val id get() = user.id.toString()
        var push = true
        var agentAccess = false
        var primary = false
    }

    private class Login(val id: String, val owner: Account, val user: User?, val token: String?, var value: TelegramLogin) {
        val code = (10000 + Random.nextInt(90000)).toString()
        var scanned: User? = null
    }

    private class Member(var status: TelegramMemberStatus, val joinedAt: Instant = Instant.now()) {
        var admin: TelegramAdminRights? = null
        var rank: String? = null
        var rights: TelegramMemberRights? = null
        var until: String? = null
    }

    /** A supergroup or channel made through the relay. */
    private class Group(val id: Long, val kind: TelegramPeerKind, var title: String, var about: String?) {
        val peer get() = "channel-$id"
        val members = LinkedHashMap<Long, Member>()
        var rights = TelegramMemberRights(
            changeInfo = false, embedLinks = true, inviteUsers = true, manageTopics = false, pinMessages = false, sendFiles = true,
            sendMusic = true, sendPhotos = true, sendPolls = true, sendRoundVideos = true, sendStickers = true, sendText = true,
            sendVideos = true, sendVoices = true,
        )
        val invites = mutableListOf<TelegramInviteLink>()
        var photo: String? = null
        var photos = 0L

        /** Turned on by its creator's Telegram app; the General topic (1) is there from then on. */
        var forum = false
        val topics = mutableListOf<Topic>()
        fun joined(user: User) = members[user.id]?.status?.let { it != TelegramMemberStatus.Banned && it != TelegramMemberStatus.Left } == true
    }

    /** A forum topic of a supergroup. */
    private class Topic(val id: Long, var title: String, val iconColor: String?) {
        var closed = false
        var hidden = false
        var pinned = false
    }

    /** A Telegram group of a linked account bound to a LifeOS room, where the relay's bot takes part. */
    private class Binding(val id: String, val owner: Account, val accountId: String, val peer: String, val roomId: String, val agentId: String?) {
        val createdAt: Instant = Instant.now()
        var state: TelegramGroupBindingState = TelegramGroupBindingState.Active
    }

    /** The relay's bot, which groups are bound through. */
    private val bot = User(999L, "", "", username = "lifeos_relay_bot", name = "LifeOS")
    private val users = mutableListOf(bot)
    private val bindings = mutableListOf<Binding>()

    /** The upload each chat photo (`p.<peer>.<n>`) was made from. */
    val photoUploads = HashMap<String, String>()
    private val links = mutableListOf<Linked>()
    private val logins = HashMap<String, Login>()
    private val groups = mutableListOf<Group>()
    private var nextUser = 1000L
    private var nextGroup = 2000L

    /** The viewer's linked accounts; the relay offers voice and video calls to them. */
    fun accounts(viewer: Account): TelegramAccountList = TelegramAccountList(
        accounts = linked(viewer).map { summary(it) }, callsEnabled = true, videoCallsEnabled = true,
        // The primary account's Saved Messages are the one the program offers, to attach from among others.
        saved = linked(viewer).firstOrNull { it.primary }?.let { TelegramSavedTarget(it.id, it.user.peer) },
        login = logins.values.filter { it.owner === viewer }.maxByOrNull { it.value.expiresAt }?.let { read(viewer, it.id) }
            ?.takeIf { it.step != TelegramLoginStep.Cancelled },
        state = ProviderScopeUsageStatus.Available,
    )

    /** Marks [accountId] the primary account, unless the client's view of the primary one is out of date. */
    fun setPrimary(viewer: Account, accountId: String, input: SetTelegramPrimaryAccount): TelegramAccountList {
        val chosen = link(viewer, accountId)
        if (linked(viewer).firstOrNull { it.primary }?.id != input.expectedAccountId) throw Refusal(409, "telegram_primary_conflict")
        linked(viewer).forEach { it.primary = it === chosen }
        changed(viewer)
        return accounts(viewer)
    }

    /** A phone login sends a code to the phone (here: the log); a QR login shows a code to scan. */
    fun start(viewer: Account, input: StartTelegramLogin): TelegramLogin {
        val expires = Instant.now().plus(10, ChronoUnit.MINUTES).toString()
        val id = UUID.randomUUID().toString()
        val login = if (input is StartTelegramLoginPhone) {
            val phone = "+" + input.phone.filter(Char::isDigit)
            if (phone.length !in 8..16) throw Refusal(400, "telegram_phone_invalid")
            val user = users.firstOrNull { it.phone == phone }
                ?: User(++nextUser, phone, (1000 + Random.nextInt(9000)).toString()).also { users += it; it.chats[it.peer] = Place() }
            if (linked(viewer).any { it.user === user }) throw Refusal(409, "telegram_account_already_connected")
            // The code is always said to come through the Telegram app, even for a phone that has
            // never logged in. Telegram sends it through the app only to an account already signed
            // in elsewhere, and otherwise by SMS or another route.
            Login(id, viewer, user, null, TelegramLogin(code = TelegramLoginCode(5, TelegramLoginCodeVia.App), expiresAt = expires, id = id,
                method = TelegramLoginMethod.Phone, step = TelegramLoginStep.Code))
                .also { send("To: $phone (Telegram)\n\nLogin code: ${it.code}. The account's two-step password: ${user.password}") }
        } else {
            val token = UUID.randomUUID().toString().replace("-", "")
            Login(id, viewer, null, token, TelegramLogin(expiresAt = expires, id = id, method = TelegramLoginMethod.Qr, step = TelegramLoginStep.Qr,
                qr = TelegramLoginQr(expires, "tg://login?token=$token")))
                .also { send("Telegram QR login: scan it from a known phone with POST /api/telegram/qr-scans?token=$token&phone=<phone>") }
        }
        logins[id] = login
        return login.value
    }

    fun read(viewer: Account, id: String): TelegramLogin {
        val login = login(viewer, id)
        if (login.value.step in OPEN && Instant.parse(login.value.expiresAt).isBefore(Instant.now())) {
            login.value = login.value.copy(step = TelegramLoginStep.Expired, failure = "telegram_login_expired")
        }
        return login.value
    }

    fun code(viewer: Account, id: String, input: SubmitTelegramLoginCode): TelegramLogin {
        val login = open(viewer, id, TelegramLoginStep.Code)
        login.value = if (input.code.trim() != login.code) login.value.copy(failure = "telegram_code_invalid")
        else login.value.copy(step = TelegramLoginStep.Password, failure = null)
        return login.value
    }

    /** The two-step password ends the login: the user is linked to the viewer's account. */
    fun password(viewer: Account, id: String, input: SubmitTelegramLoginPassword): TelegramLogin {
        val login = open(viewer, id, TelegramLoginStep.Password)
        val user = login.user ?: login.scanned!!
        if (input.password != user.password) {
            login.value = login.value.copy(failure = "telegram_password_invalid")
            return login.value
        }
        if (linked(viewer).none { it.user === user }) {
            links += Linked(viewer, user, Instant.now()).also { it.primary = linked(viewer).isEmpty() }
        }
        login.value = login.value.copy(step = TelegramLoginStep.Connected, accountId = user.id.toString(), failure = null)
        changed(viewer)
        return login.value
    }

    fun cancel(viewer: Account, id: String): TelegramLogin {
        val login = login(viewer, id)
        if (login.value.step in OPEN) login.value = login.value.copy(step = TelegramLoginStep.Cancelled)
        return login.value
    }

    /** What the Telegram app of [phone] does when it scans a login's QR code: the login goes on to that user's password. */
    fun scan(token: String, phone: String) {
        val user = users.firstOrNull { it.phone == "+" + phone.filter(Char::isDigit) } ?: throw Refusal(404, "telegram_phone_invalid")
        val login = logins.values.firstOrNull { it.token == token && it.value.step == TelegramLoginStep.Qr } ?: throw Refusal(404, "telegram_login_unknown")
        login.scanned = user
        // A scan always leads on to the password step, because every user here has one. On
        // Telegram, a QR login scanned from a signed-in app finishes at once unless the account
        // has a two-step password.
        login.value = login.value.copy(step = TelegramLoginStep.Password, qr = null)
        changed(login.owner)
    }

    fun status(viewer: Account, account: String): TelegramAccountStatus {
        val linked = linkOrNull(viewer, account)
            ?: return TelegramAccountStatus(live = false, push = false, state = TelegramAccountState.Disconnected, synced = true, unreadChats = 0)
        return TelegramAccountStatus(
            account = identity(linked.user), accountId = linked.id, agentAccessEnabled = linked.agentAccess, live = true, push = linked.push,
            state = TelegramAccountState.Connected, synced = true, unreadChats = unread(linked.user),
        )
    }

    fun settings(viewer: Account, account: String, input: TelegramSettings): TelegramAccountStatus {
        val linked = link(viewer, account)
        input.push?.let { linked.push = it }
        input.agentAccessEnabled?.let { linked.agentAccess = it }
        changed(viewer)
        return status(viewer, account)
    }

    fun disconnect(viewer: Account, account: String): TelegramAccountStatus {
        val linked = link(viewer, account)
        links -= linked
        if (linked.primary) linked(viewer).firstOrNull()?.primary = true
        changed(viewer)
        return TelegramAccountStatus(accountId = linked.id, live = false, push = false, state = TelegramAccountState.Disconnected, synced = true, unreadChats = 0)
    }

    fun presence(viewer: Account, account: String, input: SetTelegramPresence) {
        val user = user(viewer, account)
        user.online = input.online
        user.seenAt = Instant.now()
    }

    /** For a call: the viewer's account [account] ("" for the earliest one) and its own peer. */
    fun callSide(viewer: Account, account: String): Pair<String, String> = link(viewer, account).let { it.id to it.user.peer }

    /** The LifeOS accounts linked to the Telegram user [peer], with their account ids. */
    fun linkedTo(peer: String): List<Pair<Account, String>> = links.filter { it.user.peer == peer }.map { it.owner to it.id }

    /** The dialog [peer] of the viewer's account [account] ("" for the earliest one), or null for a chat it doesn't have. */
    fun dialogOf(viewer: Account, account: String, peer: String): TelegramDialog? {
        val user = linkOrNull(viewer, account)?.user ?: return null
        return dialogs(user).firstOrNull { it.peer == peer }
    }

    /** The dialogs, newest first with the pinned ones on top; in a folder, in the archive, or those whose title holds [query]. */
    fun dialogs(viewer: Account, account: String, folder: Long?, archived: Boolean, query: String?, lastOf: (TelegramDialog) -> TelegramDialog): TelegramDialogPage {
        val user = user(viewer, account)
        val all = dialogs(user).map(lastOf)
        val inFolder = folder?.let { id -> user.folders.firstOrNull { it.id == id } ?: throw Refusal(404, "telegram_folder_unknown") }
        val shown = all.filter { inFolder?.let { f -> it.peer in f.peers } ?: (it.archived == archived) }
            .filter { query == null || query.lowercase() in it.title.lowercase() || query.lowercase() in it.username.orEmpty().lowercase() }
            .sortedWith(compareByDescending<TelegramDialog> { it.pinned }.thenByDescending { it.lastMessage?.sentAt ?: since(user, it.peer) })
        val archive = all.filter { it.archived }
        return TelegramDialogPage(
            archive = if (archived || inFolder != null) null else TelegramArchiveSummary(archive.size.toLong(), archive.count { it.markedUnread }.toLong()),
            dialogs = shown, synced = true,
        )
    }

    /** Pins, archives and marks unread; the other actions are the chat's, and leaving or deleting also drops the dialog here. */
    fun act(viewer: Account, account: String, peer: String, input: TelegramChatActionInput): Boolean {
        val user = user(viewer, account)
        if (dialogs(user).none { it.peer == peer }) throw Refusal(404, "telegram_dialog_unknown")
        val place = user.chats.getOrPut(peer) { Place() }
        when (input.action) {
            TelegramChatAction.Pin, TelegramChatAction.Unpin -> place.pinned = input.action == TelegramChatAction.Pin
            TelegramChatAction.Archive, TelegramChatAction.Unarchive -> place.archived = input.action == TelegramChatAction.Archive
            TelegramChatAction.MarkUnread -> place.unread = true
            TelegramChatAction.Delete, TelegramChatAction.Leave -> {
                user.chats.remove(peer)
                groups.firstOrNull { it.peer == peer }?.members?.remove(user.id)
                return false
            }
            else -> return false
        }
        changed(viewer)
        return true
    }

    fun read(viewer: Account, account: String, peer: String) {
        user(viewer, account).chats[peer]?.unread = false
    }

    fun folders(viewer: Account, account: String): TelegramFolderList {
        val user = user(viewer, account)
        val dialogs = dialogs(user)
        return TelegramFolderList(user.folders.map { folder ->
            TelegramFolder(chats = folder.peers.size.toLong(), id = folder.id, title = folder.title,
                unreadChats = dialogs.count { it.peer in folder.peers && it.markedUnread }.toLong())
        })
    }

    fun createFolder(viewer: Account, account: String, input: CreateTelegramFolder): TelegramCommandStatus {
        val user = user(viewer, account)
        if (input.title.isBlank() || input.peers.isEmpty()) throw Refusal(400, "telegram_action_failed")
        val known = dialogs(user).map { it.peer }.toSet()
        input.peers.firstOrNull { it !in known }?.let { throw Refusal(404, "telegram_dialog_unknown") }
        val folder = Folder((user.folders.maxOfOrNull { it.id } ?: 1) + 1, input.title.trim(), input.peers)
        user.folders += folder
        changed(viewer)
        return done(TelegramCommandKind.CreateFolder, TelegramCreatedFolder(folder.id))
    }

    fun previews(viewer: Account, account: String, input: TelegramPreviewRequest, lastOf: (TelegramDialog) -> TelegramDialog): TelegramPreviewTexts {
        val user = user(viewer, account)
        return TelegramPreviewTexts(dialogs(user).filter { it.peer in input.peers }.map(lastOf).mapNotNull { dialog ->
            dialog.lastMessage?.let { TelegramPreviewText(it.id, dialog.peer, it.text) }
        })
    }

    /** Whether the users among [peers] are online, as their own linked accounts last told. */
    fun activity(viewer: Account, account: String, peers: List<String>): TelegramActivity {
        user(viewer, account)
        // Nobody is ever reported as typing here, whereas Telegram sends typing actions as they
        // happen.
        return TelegramActivity(presence = peers.mapNotNull { peer -> users.firstOrNull { it.peer == peer } }.map {
            TelegramPeerPresence(it.peer, TelegramPresence(seenAt = it.seenAt.toString(),
                status = if (it.online) TelegramPresenceStatus.Online else TelegramPresenceStatus.Offline))
        }, typing = emptyList())
    }

    /** Users by name, username or phone, and the groups and channels the user is in by title. */
    fun searchPeers(viewer: Account, account: String, input: SearchTelegramPeers): TelegramCommandStatus {
        val user = user(viewer, account)
        val query = input.query.trim().removePrefix("@").lowercase()
        val listed = dialogs(user).map { it.peer }.toSet()
        val people = users.filter { it !== user && query.isNotEmpty() && (query in it.username || query in it.phone || query in title(user, it).lowercase()) }
            .map { TelegramPeerHit(contact = it.peer in user.contacts, kind = TelegramPeerKind.User, listed = it.peer in listed, peer = it.peer,
                title = title(user, it), username = it.username) }
        val chats = groups.filter { it.joined(user) && query.isNotEmpty() && query in it.title.lowercase() }
            .map { TelegramPeerHit(contact = false, kind = it.kind, listed = true, members = it.members.count { m -> it.joined(m.key) }.toLong(), peer = it.peer, title = it.title) }
        return done(TelegramCommandKind.SearchPeers, TelegramPeerSearch(people + chats))
    }

    /** A chat with a user found by username, phone, a contact or an earlier search; it joins the dialog list. */
    fun openChat(viewer: Account, account: String, input: OpenTelegramChat): TelegramCommandStatus {
        val user = user(viewer, account)
        val other = when {
            input.username != null -> users.firstOrNull { it.username.equals(input.username!!.removePrefix("@"), ignoreCase = true) }
            input.phone != null -> users.firstOrNull { it.phone == "+" + input.phone!!.filter(Char::isDigit) }
            else -> users.firstOrNull { it.peer == (input.contact ?: input.found?.peer) }
        }
        val peer = other?.peer ?: groups.firstOrNull { it.peer == input.found?.peer && it.joined(user) }?.peer
            ?: throw Refusal(404, "telegram_peer_not_found")
        user.chats.getOrPut(peer) { Place() }
        changed(viewer)
        return done(TelegramCommandKind.OpenChat, TelegramOpenedChat(TelegramOpenedChatKind.OpenChat, peer))
    }

    fun contacts(viewer: Account, account: String): TelegramContactList {
        val user = user(viewer, account)
        return TelegramContactList(user.contacts.map { (peer, name) ->
            val other = users.first { it.peer == peer }
            TelegramContact(listed = peer in user.chats, mutual = user.peer in other.contacts, name = name, peer = peer, username = other.username)
        }, synced = true)
    }

    /** Saves the user with that phone as a contact under the given name, and opens a chat with them. */
    fun addContact(viewer: Account, account: String, input: AddTelegramContact): TelegramCommandStatus {
        val user = user(viewer, account)
        val name = listOf(input.firstName, input.lastName).joinToString(" ").trim()
        if (name.isEmpty()) throw Refusal(400, "telegram_contact_invalid")
        val other = users.firstOrNull { it !== user && it.phone == "+" + input.phone.filter(Char::isDigit) } ?: throw Refusal(404, "telegram_contact_invalid")
        user.contacts[other.peer] = name
        user.chats.getOrPut(other.peer) { Place() }
        changed(viewer)
        return done(TelegramCommandKind.AddContact, TelegramOpenedChat(TelegramOpenedChatKind.AddContact, other.peer))
    }

    /** A supergroup with the chosen users in it, or a channel; its creator gets its first invite link. */
    fun createChannel(viewer: Account, account: String, input: CreateTelegramChannel): TelegramCommandStatus {
        val user = user(viewer, account)
        if (input.title.isBlank()) throw Refusal(400, "telegram_action_failed")
        val kind = if (input.kind == TelegramChannelKind.Channel) TelegramPeerKind.Channel else TelegramPeerKind.Supergroup
        val group = Group(++nextGroup, kind, input.title.trim(), input.about?.trim()?.ifEmpty { null })
        group.members[user.id] = Member(TelegramMemberStatus.Creator)
        group.invites += invite(primary = true, title = null, expiresAt = null, usageLimit = null)
        groups += group
        user.chats[group.peer] = Place()
        val invitees = add(group, input.members.orEmpty(), emptyList())
        changed(viewer)
        return done(TelegramCommandKind.CreateChannel, TelegramChannelCreated(invitees, peer = group.peer))
    }

    /** The chat's own profile, with what the relay keeps of a group or channel: its about, members, the viewer's role and rights. */
    fun profile(viewer: Account, account: String, peer: String, base: TelegramChatProfile): TelegramChatProfile {
        val user = user(viewer, account)
        val other = users.firstOrNull { it.peer == peer }
        if (other != null) return base.copy(contact = other.peer in user.contacts, username = other.username, phone = other.phone)
        val group = group(peer)
        val member = group.members[user.id]
        val role = when (member?.status) {
            TelegramMemberStatus.Creator -> TelegramChatRole.Creator
            TelegramMemberStatus.Admin -> TelegramChatRole.Admin
            TelegramMemberStatus.Member, TelegramMemberStatus.Restricted -> TelegramChatRole.Member
            else -> null
        }
        return base.copy(
            about = group.about, member = group.joined(user), members = group.members.count { group.joined(it.key) }.toLong(), role = role, rights = rights(group, user),
            defaultRights = group.rights.takeIf { group.kind != TelegramPeerKind.Channel }, title = group.title,
            link = group.invites.firstOrNull { it.primary && !it.revoked }?.link,
            photo = group.photo?.let { TelegramMediaRef(it, ready = true) },
        )
    }

    fun members(viewer: Account, account: String, peer: String, input: ListTelegramMembers): TelegramCommandStatus {
        val user = user(viewer, account)
        val group = member(group(peer), user)
        val query = input.query?.trim()?.removePrefix("@")?.lowercase().orEmpty()
        val shown = group.members.filter { (id, member) ->
            when (input.filter ?: TelegramMemberFilter.All) {
                TelegramMemberFilter.Admins -> member.status == TelegramMemberStatus.Creator || member.status == TelegramMemberStatus.Admin
                TelegramMemberFilter.Banned -> member.status == TelegramMemberStatus.Banned
                TelegramMemberFilter.Restricted -> member.status == TelegramMemberStatus.Restricted
                // The Bots filter always comes back empty here. The relay's bot, which joins bound
                // groups as a plain member, is listed under All with kind User. Telegram lists
                // bots under that filter.
                TelegramMemberFilter.Bots -> false
                else -> group.joined(id)
            }
        }.map { (id, member) ->
            val other = users.first { it.id == id }
            TelegramChatMember(
                adminRights = member.admin, isSelf = other === user, joinedAt = member.joinedAt.toString(), kind = TelegramPeerKind.User,
                memberRights = member.rights, peer = other.peer, rank = member.rank, status = member.status,
                title = if (other === user) other.phone else title(user, other),
                until = member.until, username = other.username,
            )
        }.filter { query.isEmpty() || query in it.title.lowercase() || query in it.username.orEmpty() }
        return done(TelegramCommandKind.Members, TelegramChatMembers(members = shown, total = shown.size.toDouble()))
    }

    fun addMembers(viewer: Account, account: String, peer: String, input: AddTelegramMembers): TelegramCommandStatus {
        val user = user(viewer, account)
        val group = member(group(peer), user)
        if (!rights(group, user).canInvite) throw Refusal(403, "telegram_admin_required")
        val invitees = add(group, input.memberUserIds.orEmpty(), input.usernames.orEmpty())
        changed(viewer)
        return done(TelegramCommandKind.AddMembers, TelegramMembersAdded(invitees))
    }

    /** Kicks, bans, lets back or restricts a member; the creator can't be touched. */
    fun memberAction(viewer: Account, account: String, peer: String, memberPeer: String, input: TelegramMemberActionInput): TelegramCommandStatus {
        val user = user(viewer, account)
        val group = member(group(peer), user)
        // Any member whose rights allow banning may kick, ban or restrict an admin here. Telegram
        // lets an admin act on another admin only if the first one promoted them.
        if (!rights(group, user).canBan) throw Refusal(403, "telegram_admin_required")
        val other = users.firstOrNull { it.peer == memberPeer } ?: throw Refusal(404, "telegram_member_unknown")
        val member = group.members[other.id]
        if (member?.status == TelegramMemberStatus.Creator) throw Refusal(403, "telegram_creator_protected")
        when (input.action) {
            TelegramMemberAction.Kick -> group.members.remove(other.id)
            TelegramMemberAction.Unban -> if (member?.status == TelegramMemberStatus.Banned) group.members.remove(other.id)
            // The until time of a ban or restriction is only stored and handed back, and nothing
            // here lifts it when it passes. Telegram ends such a ban or restriction at that time.
            TelegramMemberAction.Ban -> group.members.getOrPut(other.id) { Member(TelegramMemberStatus.Banned) }.apply {
                status = TelegramMemberStatus.Banned; admin = null; until = input.until
            }
            TelegramMemberAction.Restrict -> (member ?: throw Refusal(404, "telegram_member_unknown")).apply {
                // The rights given here show in the member list but are never read when deciding
                // what the member may do. A Restricted member gets the group's default rights in
                // rights(), whereas Telegram applies the member's own restrictions.
                status = TelegramMemberStatus.Restricted; admin = null; rights = input.rights; until = input.until
            }
            else -> throw Refusal(400, "telegram_account_request_invalid")
        }
        changed(viewer)
        return done(TelegramCommandKind.Member)
    }

    /** Makes a member an admin with the given rights and rank; no rights dismisses them. */
    fun setAdmin(viewer: Account, account: String, peer: String, memberPeer: String, input: SetTelegramAdmin): TelegramCommandStatus {
        val user = user(viewer, account)
        val group = member(group(peer), user)
        // Whoever may promote can grant any admin rights here. Telegram lets an admin grant only
        // rights they hold themselves.
        if (!rights(group, user).canPromote) throw Refusal(403, "telegram_admin_required")
        val other = users.firstOrNull { it.peer == memberPeer } ?: throw Refusal(404, "telegram_member_unknown")
        val member = group.members[other.id]?.takeIf { group.joined(other.id) } ?: throw Refusal(404, "telegram_member_unknown")
        if (member.status == TelegramMemberStatus.Creator) throw Refusal(403, "telegram_creator_protected")
        member.status = if (input.rights == null) TelegramMemberStatus.Member else TelegramMemberStatus.Admin
        member.admin = input.rights
        member.rank = input.rank?.trim()?.ifEmpty { null }.takeIf { input.rights != null }
        member.rights = null
        changed(viewer)
        return done(TelegramCommandKind.Admin)
    }

    fun permissions(viewer: Account, account: String, peer: String, input: SetTelegramPermissions): TelegramCommandStatus {
        val group = managed(viewer, account, peer) { it.canBan }
        group.rights = input.rights
        changed(viewer)
        return done(TelegramCommandKind.ChatPermissions)
    }

    fun info(viewer: Account, account: String, peer: String, input: EditTelegramChat): TelegramCommandStatus {
        val group = managed(viewer, account, peer) { it.canChangeInfo }
        input.title?.let { if (it.isBlank()) throw Refusal(400, "telegram_action_failed") else group.title = it.trim() }
        input.about?.let { group.about = it.trim().ifEmpty { null } }
        changed(viewer)
        return done(TelegramCommandKind.ChatInfo)
    }

    /** The photo is a file sent to the chats' uploads; none takes it off. */
    fun photo(viewer: Account, account: String, peer: String, input: SetTelegramChatPhoto): TelegramCommandStatus {
        val group = managed(viewer, account, peer) { it.canChangeInfo }
        group.photo = input.uploadId?.let { photoUploads["p.$peer.${++group.photos}"] = it; "p.$peer.${group.photos}" }
        changed(viewer)
        return done(TelegramCommandKind.ChatPhoto)
    }

    fun invites(viewer: Account, account: String, peer: String, input: ListTelegramInvites): TelegramCommandStatus {
        val group = managed(viewer, account, peer) { it.canManageInvites }
        return done(TelegramCommandKind.Invites, TelegramInviteList(group.invites.filter { it.revoked == (input.revoked == true) }))
    }

    fun createInvite(viewer: Account, account: String, peer: String, input: CreateTelegramInvite): TelegramCommandStatus {
        val group = managed(viewer, account, peer) { it.canManageInvites }
        val invite = invite(primary = false, title = input.title?.trim()?.ifEmpty { null }, expiresAt = input.expiresAt, usageLimit = input.usageLimit)
            .copy(requestApproval = input.requestApproval == true)
        group.invites += invite
        changed(viewer)
        return done(TelegramCommandKind.Invite, TelegramInviteResult(invite))
    }

    /** Revoking the primary link gives the chat a new one. */
    fun revokeInvite(viewer: Account, account: String, peer: String, input: RevokeTelegramInvite): TelegramCommandStatus {
        val group = managed(viewer, account, peer) { it.canManageInvites }
        val at = group.invites.indexOfFirst { it.link == input.link && !it.revoked }.takeIf { it >= 0 } ?: throw Refusal(404, "telegram_invite_invalid")
        val revoked = group.invites[at].copy(revoked = true, primary = false)
        group.invites[at] = revoked
        if (group.invites.none { it.primary }) group.invites += invite(primary = true, title = null, expiresAt = null, usageLimit = null)
        changed(viewer)
        return done(TelegramCommandKind.Invite, TelegramInviteResult(revoked))
    }

    fun deleteForAll(viewer: Account, account: String, peer: String): TelegramCommandStatus {
        val group = managed(viewer, account, peer) { it.canDeleteChat }
        groups -= group
        changed(viewer)
        return done(TelegramCommandKind.DeleteChat)
    }

    /** A first message from [from] puts that chat into the list of the user [to], and tells their accounts. */
    fun reached(from: String, to: String) {
        val user = users.firstOrNull { it.peer == to } ?: return
        if (from in user.chats) return
        user.chats[from] = Place()
        links.filter { it.user === user }.forEach { changed(it.owner) }
    }

    /** What the Telegram app of the supergroup's creator, by [phone], does when it turns the group's topics on. */
    fun forum(peer: String, phone: String) {
        val group = group(peer)
        val user = users.firstOrNull { it.phone == "+" + phone.filter(Char::isDigit) } ?: throw Refusal(404, "telegram_phone_invalid")
        if (group.kind != TelegramPeerKind.Supergroup) throw Refusal(400, "telegram_chat_action_invalid")
        if (group.members[user.id]?.status != TelegramMemberStatus.Creator) throw Refusal(403, "telegram_admin_required")
        group.forum = true
        if (group.topics.isEmpty()) group.topics += Topic(GENERAL, "General", null)
        told(group)
    }

    /** The forum's topics, pinned first; [lastOf] gives a topic's last message from the chats. */
    fun topics(viewer: Account, account: String, peer: String, lastOf: (Long) -> TelegramMessagePreview?): TelegramForumTopicPage {
        val user = user(viewer, account)
        val group = member(group(peer), user)
        val manages = manages(group, user)
        return TelegramForumTopicPage(
            canCreateTopics = group.forum && (manages || group.rights.manageTopics), canManageTopics = group.forum && manages,
            dialog = dialogs(user).first { it.peer == peer }, loading = false,
            topics = group.topics.sortedByDescending { it.pinned }.map { topic ->
                TelegramForumTopic(closed = topic.closed, hidden = topic.hidden, iconColor = topic.iconColor, id = topic.id.toDouble(),
                    lastMessage = lastOf(topic.id), pinned = topic.pinned, title = topic.title, unreadCount = 0, unreadMentions = 0.0)
            },
        )
    }

    /** The topic [topicId] of the forum [peer], as the chat's page shows it. */
    fun topic(viewer: Account, account: String, peer: String, topicId: Long): TelegramForumTopic {
        val group = member(group(peer), user(viewer, account))
        val topic = group.topics.firstOrNull { it.id == topicId } ?: throw Refusal(404, "telegram_topic_not_found")
        return TelegramForumTopic(closed = topic.closed, hidden = topic.hidden, iconColor = topic.iconColor, id = topic.id.toDouble(),
            pinned = topic.pinned, title = topic.title, unreadCount = 0, unreadMentions = 0.0)
    }

    /** Whether the user may write into the topic: a closed one only for those who manage the topics. */
    fun mayPost(viewer: Account, account: String, peer: String, topicId: Long): Boolean {
        val user = user(viewer, account)
        val group = member(group(peer), user)
        val topic = group.topics.firstOrNull { it.id == topicId } ?: throw Refusal(404, "telegram_topic_not_found")
        return !topic.closed || manages(group, user)
    }

    fun createTopic(viewer: Account, account: String, peer: String, input: CreateTelegramForumTopic): TelegramCommandStatus {
        val user = user(viewer, account)
        val group = member(group(peer), user)
        if (!group.forum) throw Refusal(400, "telegram_chat_action_invalid")
        if (!manages(group, user) && !group.rights.manageTopics) throw Refusal(403, "telegram_admin_required")
        if (input.title.isBlank()) throw Refusal(400, "telegram_topic_title_invalid")
        val topic = Topic((group.topics.maxOfOrNull { it.id } ?: GENERAL) + 1, input.title.trim(), input.iconColor?.raw)
        group.topics += topic
        told(group)
        return done(TelegramCommandKind.TopicManage, TelegramForumTopicChanged(topicId = topic.id.toDouble()))
    }

    /** Renames, closes, pins or hides a topic; the General topic keeps its name. */
    fun editTopic(viewer: Account, account: String, peer: String, topicId: Long, input: EditTelegramForumTopic): TelegramCommandStatus {
        val topic = managedTopic(viewer, account, peer, topicId)
        input.title?.let {
            if (it.isBlank() || topic.id == GENERAL) throw Refusal(400, "telegram_topic_title_invalid")
            topic.title = it.trim()
        }
        input.closed?.let { topic.closed = it }
        input.pinned?.let { topic.pinned = it }
        input.hidden?.let { if (topic.id != GENERAL) throw Refusal(400, "telegram_chat_action_invalid") else topic.hidden = it }
        told(group(peer))
        return done(TelegramCommandKind.TopicManage, TelegramForumTopicChanged(topicId = topic.id.toDouble()))
    }

    /** Drops a topic (never General); its messages go with it, through [dropped]. */
    fun deleteTopic(viewer: Account, account: String, peer: String, topicId: Long, dropped: (Long) -> Unit): TelegramCommandStatus {
        val topic = managedTopic(viewer, account, peer, topicId)
        if (topic.id == GENERAL) throw Refusal(400, "telegram_chat_action_invalid")
        val group = group(peer)
        group.topics -= topic
        dropped(topic.id)
        told(group)
        return done(TelegramCommandKind.TopicManage, TelegramForumTopicChanged(topicId = topic.id.toDouble()))
    }

    private fun managedTopic(viewer: Account, account: String, peer: String, topicId: Long): Topic {
        val user = user(viewer, account)
        val group = member(group(peer), user)
        if (!manages(group, user)) throw Refusal(403, "telegram_admin_required")
        return group.topics.firstOrNull { it.id == topicId } ?: throw Refusal(404, "telegram_topic_not_found")
    }

    private fun manages(group: Group, user: User): Boolean {
        val member = group.members[user.id]
        return member?.status == TelegramMemberStatus.Creator || member?.status == TelegramMemberStatus.Admin && member?.admin?.manageTopics == true
    }

    /** Tells every linked account of the group's members. */
    private fun told(group: Group) = links.filter { group.joined(it.user) }.forEach { changed(it.owner) }

    /**
     * The ads stand-in: a channel that the user reads but doesn't run recommends one other channel
     * of the relay that the user isn't in, by its primary invite link.
     */
    fun sponsored(viewer: Account, account: String, peer: String): List<TelegramSponsoredMessage> {
        val user = linkOrNull(viewer, account)?.user ?: return emptyList()
        val channel = groups.firstOrNull { it.peer == peer && it.kind == TelegramPeerKind.Channel } ?: return emptyList()
        if (channel.members[user.id]?.status.let { it == TelegramMemberStatus.Creator || it == TelegramMemberStatus.Admin }) return emptyList()
        val other = groups.firstOrNull { it !== channel && it.kind == TelegramPeerKind.Channel && !it.joined(user) } ?: return emptyList()
        val link = other.invites.firstOrNull { it.primary && !it.revoked }?.link ?: return emptyList()
        return listOf(TelegramSponsoredMessage(button = "View channel", id = "sp-${channel.id}-${other.id}", recommended = true,
            sponsorInfo = other.members.count { other.joined(it.key) }.let { "$it subscriber" + if (it == 1) "" else "s" }, text = other.about ?: other.title,
            title = other.title, url = link))
    }

    /** A view or click of an ad shown in [peer]: only one shown there is known. */
    fun sponsoredSeen(viewer: Account, account: String, peer: String, id: String) {
        // A view or click is only checked against the ads shown in that channel and is then
        // dropped. Telegram records such views and clicks.
        if (sponsored(viewer, account, peer).none { it.id == id }) throw Refusal(404, "telegram_sponsored_unknown")
    }

    fun bindings(viewer: Account): TelegramGroupBindingList = TelegramGroupBindingList(
        bindings = bindings.filter { it.owner === viewer && it.state != TelegramGroupBindingState.Disconnected }.map(::binding),
        bot = TelegramGroupBindingListBot(bot.id.toString(), bot.username), state = ProviderScopeUsageStatus.Available,
    )

    /**
     * Binds a group of the account to a LifeOS room, [newRoom] unless one is named: the relay's bot
     * joins the group, which needs the right to invite.
     */
    fun bind(viewer: Account, input: CreateTelegramGroupBinding, newRoom: (String) -> String): TelegramGroupBinding {
        val user = user(viewer, input.accountId)
        val group = member(group(input.peer), user)
        if (group.kind == TelegramPeerKind.Channel) throw Refusal(400, "telegram_chat_action_invalid")
        bindings.firstOrNull { it.peer == group.peer && it.state != TelegramGroupBindingState.Disconnected }?.let { return binding(it) }
        if (!group.joined(bot) && !rights(group, user).canInvite) throw Refusal(403, "telegram_admin_required")
        group.members.getOrPut(bot.id) { Member(TelegramMemberStatus.Member) }.status = TelegramMemberStatus.Member
        val binding = Binding(UUID.randomUUID().toString(), viewer, input.accountId, group.peer, input.roomId ?: newRoom(group.title), input.agentId)
        bindings += binding
        told(group)
        realtime.publish(listOf(viewer.id), RealtimeHint(RealtimeHintKind.TelegramGroupsChanged))
        return binding(binding)
    }

    /** The bot leaves the group; the LifeOS room stays. */
    fun unbind(viewer: Account, id: String): TelegramGroupBinding {
        val binding = bindings.firstOrNull { it.id == id && it.owner === viewer } ?: throw Refusal(404, "telegram_group_binding_unknown")
        binding.state = TelegramGroupBindingState.Disconnected
        groups.firstOrNull { it.peer == binding.peer }?.let { it.members.remove(bot.id); told(it) }
        realtime.publish(listOf(viewer.id), RealtimeHint(RealtimeHintKind.TelegramGroupsChanged))
        return binding(binding)
    }

    private fun binding(it: Binding): TelegramGroupBinding {
        val group = groups.firstOrNull { g -> g.peer == it.peer }
        return TelegramGroupBinding(
            // The Bot API's id of a supergroup: -(10^12 + its id).
            accountId = it.accountId, agentId = it.agentId, bindingId = it.id, chatId = "-${1_000_000_000_000L + it.peer.substringAfter('-').toLong()}",
            chatKind = TelegramGroupChatKind.Supergroup,
            chatTitle = group?.title, createdAt = it.createdAt.toString(), generation = "1", roomId = it.roomId,
            state = if (it.state == TelegramGroupBindingState.Active && group?.joined(bot) != true) TelegramGroupBindingState.BotRemoved else it.state,
        )
    }

    /** What the link leads to; for a chat the user is in already, its peer. */
    fun checkInvite(viewer: Account, account: String, input: TelegramInviteRequest): TelegramCommandStatus {
        val user = user(viewer, account)
        val (group, invite) = byLink(input.link)
        return done(TelegramCommandKind.InviteCheck, TelegramInvitePreview(
            about = group.about, members = group.members.count { group.joined(it.key) }.toDouble(), peer = group.peer.takeIf { group.joined(user) },
            peerKind = group.kind, requestApproval = invite.requestApproval, title = group.title,
        ))
    }

    fun joinInvite(viewer: Account, account: String, input: TelegramInviteRequest): TelegramCommandStatus {
        val user = user(viewer, account)
        val (group, invite) = byLink(input.link)
        if (group.members[user.id]?.status == TelegramMemberStatus.Banned) throw Refusal(403, "telegram_member_banned")
        // A link that needs approval refuses the join and keeps no request, so pendingRequests on
        // every link stays 0. Telegram files a join request for an admin to approve.
        if (invite.requestApproval) throw Refusal(409, "telegram_join_requested")
        if (!group.joined(user)) {
            group.members[user.id] = Member(TelegramMemberStatus.Member)
            group.invites[group.invites.indexOf(invite)] = invite.copy(usage = invite.usage + 1)
        }
        user.chats.getOrPut(group.peer) { Place() }
        changed(viewer)
        return done(TelegramCommandKind.InviteJoin, TelegramInviteJoined(peer = group.peer))
    }

    private fun byLink(link: String): Pair<Group, TelegramInviteLink> {
        val hash = link.trim().trimEnd('/').substringAfterLast('/').substringAfterLast('=').removePrefix("+").removePrefix("joinchat/")
        for (group in groups) {
            val invite = group.invites.firstOrNull { it.link.endsWith("+$hash") } ?: continue
            val expired = invite.expiresAt?.let { Instant.parse(it).isBefore(Instant.now()) } == true
            if (invite.revoked || expired || invite.usageLimit?.let { invite.usage >= it } == true) throw Refusal(410, "telegram_invite_invalid")
            return group to invite
        }
        throw Refusal(404, "telegram_invite_invalid")
    }

    private fun invite(primary: Boolean, title: String?, expiresAt: String?, usageLimit: Double?) = TelegramInviteLink(
        createdAt = Instant.now().toString(), expiresAt = expiresAt, link = "https://t.me/+" + UUID.randomUUID().toString().replace("-", "").take(16),
        pendingRequests = 0.0, primary = primary, requestApproval = false, revoked = false, title = title, usage = 0.0, usageLimit = usageLimit,
    )

    /** Adds users by peer or username; each one not added says why. */
    private fun add(group: Group, peers: List<String>, usernames: List<String>): List<TelegramMemberInvitee> =
        (peers.map { it to users.firstOrNull { u -> u.peer == it } } + usernames.map { it to users.firstOrNull { u -> u.username.equals(it.removePrefix("@"), true) } })
            .map { (asked, other) ->
                val failure = when {
                    other == null -> "telegram_member_unknown"
                    group.members[other.id]?.status == TelegramMemberStatus.Banned -> "telegram_member_banned"
                    group.joined(other) -> "telegram_member_already_in"
                    else -> null
                }
                if (failure == null && other != null) {
                    group.members[other.id] = Member(TelegramMemberStatus.Member)
                    other.chats.getOrPut(group.peer) { Place() }
                    links.filter { it.user === other }.forEach { changed(it.owner) }
                }
                TelegramMemberInvitee(failure = failure, invitee = asked, peer = other?.peer)
            }

    /** What the user may do in the group: everything as its creator, an admin's own rights, or the members' default rights. */
    private fun rights(group: Group, user: User): TelegramChatRights {
        val member = group.members[user.id]
        val admin = member?.admin
        return when {
            member?.status == TelegramMemberStatus.Creator -> TelegramChatRights(canBan = true, canChangeInfo = true, canDeleteChat = true, canInvite = true,
                canManageInvites = true, canPin = true, canPromote = true)
            admin != null && member.status == TelegramMemberStatus.Admin -> TelegramChatRights(canBan = admin.banUsers, canChangeInfo = admin.changeInfo,
                canDeleteChat = false, canInvite = admin.inviteUsers, canManageInvites = admin.inviteUsers, canPin = admin.pinMessages, canPromote = admin.addAdmins)
            else -> TelegramChatRights(canBan = false, canChangeInfo = group.rights.changeInfo && group.kind != TelegramPeerKind.Channel, canDeleteChat = false,
                canInvite = group.rights.inviteUsers && group.kind != TelegramPeerKind.Channel, canManageInvites = false,
                canPin = group.rights.pinMessages && group.kind != TelegramPeerKind.Channel, canPromote = false)
        }
    }

    private fun managed(viewer: Account, account: String, peer: String, may: (TelegramChatRights) -> Boolean): Group {
        val user = user(viewer, account)
        val group = member(group(peer), user)
        if (!may(rights(group, user))) throw Refusal(403, "telegram_admin_required")
        return group
    }

    private fun member(group: Group, user: User): Group = group.takeIf { it.joined(user) } ?: throw Refusal(404, "telegram_dialog_unknown")

    private fun group(peer: String): Group = groups.firstOrNull { it.peer == peer } ?: throw Refusal(404, "telegram_dialog_unknown")

    private fun Group.joined(id: Long) = users.firstOrNull { it.id == id }?.let { joined(it) } == true

    /** The user's chats with users, and the groups and channels they are in, with how each is kept. */
    private fun dialogs(user: User): List<TelegramDialog> {
        val people = user.chats.keys.mapNotNull { peer -> users.firstOrNull { it.peer == peer } }.map { other ->
            dialog(user, other.peer, TelegramPeerKind.User, title(user, other), canSend = true, username = other.username, saved = other === user)
        }
        val chats = groups.filter { it.joined(user) }.map { group ->
            val admin = group.members[user.id]?.status.let { it == TelegramMemberStatus.Creator || it == TelegramMemberStatus.Admin }
            dialog(user, group.peer, group.kind, group.title, canSend = group.kind != TelegramPeerKind.Channel || admin, photo = group.photo)
                .copy(forum = group.forum)
        }
        return people + chats
    }

    private fun dialog(user: User, peer: String, kind: TelegramPeerKind, title: String, canSend: Boolean, username: String? = null, saved: Boolean = false,
        photo: String? = null): TelegramDialog {
        val place = user.chats.getOrPut(peer) { Place() }
        return TelegramDialog(
            archived = place.archived, canSend = canSend, forum = false, kind = kind, markedUnread = place.unread, muted = false, peer = peer,
            photo = photo?.let { TelegramMediaRef(it, ready = true) }, pinned = place.pinned, saved = saved, source = TelegramDialogSource.Account,
            title = title, unreadCount = 0, unreadMentions = 0, unreadReactions = 0, username = username,
        )
    }

    private fun since(user: User, peer: String) = user.chats[peer]?.since?.toString().orEmpty()

    /** A user as [viewer] sees them: their own Saved Messages, a contact's saved name, else their phone. */
    private fun title(viewer: User, user: User) = if (user === viewer) "Saved Messages" else viewer.contacts[user.peer] ?: user.name ?: user.phone

    private fun identity(user: User) = TelegramAccountIdentity(displayName = user.phone, username = user.username)

    private fun unread(user: User) = user.chats.values.count { it.unread }.toLong()

    private fun summary(linked: Linked) = TelegramAccountSummary(
        account = identity(linked.user), accountId = linked.id, agentAccessEnabled = linked.agentAccess, connectedAt = linked.connectedAt.toString(),
        live = true, primary = linked.primary, push = linked.push, state = TelegramAccountState.Connected, synced = true, unreadChats = unread(linked.user),
    )

    private fun linked(viewer: Account) = links.filter { it.owner === viewer }

    private fun linkOrNull(viewer: Account, account: String): Linked? =
        if (account.isEmpty()) linked(viewer).firstOrNull() else linked(viewer).firstOrNull { it.id == account }

    private fun link(viewer: Account, account: String): Linked = linkOrNull(viewer, account) ?: throw Refusal(404, "telegram_account_not_connected")

    private fun user(viewer: Account, account: String): User = link(viewer, account).user

    private fun login(viewer: Account, id: String): Login = logins[id]?.takeIf { it.owner === viewer } ?: throw Refusal(404, "telegram_login_unknown")

    private fun open(viewer: Account, id: String, step: TelegramLoginStep): Login =
        login(viewer, id).also { if (read(viewer, id).step != step) throw Refusal(409, "telegram_login_closed") }

    private fun done(kind: TelegramCommandKind, result: TelegramCommandResult? = null) =
        TelegramCommandStatus(id = UUID.randomUUID().toString(), kind = kind, result = result, state = TelegramCommandState.Done)

    private fun changed(viewer: Account) = realtime.publish(listOf(viewer.id), RealtimeHint(RealtimeHintKind.TelegramChanged))

    private companion object {
        const val GENERAL = 1L
        val OPEN = setOf(TelegramLoginStep.Qr, TelegramLoginStep.Code, TelegramLoginStep.Password)
    }
}

/**
 * The routes under `/telegram` (the earliest linked account) and `/telegram/accounts/{id}`, ahead of
 * the chats' ones: a chat's profile and actions go through [chats] as well.
 */
internal fun StubServer.Call.telegramRoutes(telegram: Telegram, chats: TelegramChat): MockResponse? = with(server) {
    if (segments.firstOrNull() == "telegram-groups") return when {
        at("GET", "telegram-groups", "bindings") -> json(telegram.bindings(viewer()))
        at("POST", "telegram-groups", "bindings") -> json(telegram.bind(viewer(), body<CreateTelegramGroupBinding>()) { title ->
            messenger.createRoom(viewer(), CreateRoomInputLifeos(clientRequestId = UUID.randomUUID().toString(), title = title)).room.id
        })
        at("POST", "telegram-groups", "bindings", "*", "disconnect") -> json(telegram.unbind(viewer(), segments[2]))
        else -> null
    }
    if (segments.firstOrNull() != "telegram") return null
    when {
        at("POST", "telegram", "forums") -> return telegram.forum(query("peer").orEmpty(), query("phone").orEmpty()).let { empty() }
        at("GET", "telegram", "accounts") -> return json(telegram.accounts(viewer()))
        at("POST", "telegram", "accounts", "*", "primary") -> return json(telegram.setPrimary(viewer(), segments[2], body<SetTelegramPrimaryAccount>()))
        at("POST", "telegram", "logins") -> return json(telegram.start(viewer(), body<StartTelegramLogin>()))
        at("GET", "telegram", "logins", "*") -> return json(telegram.read(viewer(), segments[2]))
        at("POST", "telegram", "logins", "*", "code") -> return json(telegram.code(viewer(), segments[2], body<SubmitTelegramLoginCode>()))
        at("POST", "telegram", "logins", "*", "password") -> return json(telegram.password(viewer(), segments[2], body<SubmitTelegramLoginPassword>()))
        at("POST", "telegram", "logins", "*", "cancel") -> return json(telegram.cancel(viewer(), segments[2]))
        at("POST", "telegram", "qr-scans") -> return telegram.scan(query("token").orEmpty(), query("phone").orEmpty()).let { empty() }
    }
    val chosen = segments.getOrNull(1) == "accounts" && segments.size > 2
    val account = if (chosen) segments[2] else ""
    val rest = segments.drop(if (chosen) 3 else 1)
    fun on(method: String, vararg pattern: String) =
        request.method == method && rest.size == pattern.size && pattern.indices.all { pattern[it] == "*" || pattern[it] == rest[it] }
    val peer = rest.getOrNull(1).orEmpty()
    val member = rest.getOrNull(3).orEmpty()
    // A dialog as the chats know it: its last message and whether it is muted.
    val lastOf = { dialog: TelegramDialog ->
        chats.page(viewer(), account, dialog.peer, null).dialog.let { dialog.copy(lastMessage = it.lastMessage, muted = it.muted) }
    }
    when {
        on("GET") -> json(telegram.status(viewer(), account))
        on("POST", "disconnect") -> json(telegram.disconnect(viewer(), account))
        on("PUT", "settings") -> json(telegram.settings(viewer(), account, body<TelegramSettings>()))
        on("POST", "presence") -> telegram.presence(viewer(), account, body<SetTelegramPresence>()).let { empty() }
        on("GET", "folders") -> json(telegram.folders(viewer(), account))
        on("POST", "folders") -> json(telegram.createFolder(viewer(), account, body<CreateTelegramFolder>()))
        on("POST", "previews") -> json(telegram.previews(viewer(), account, body<TelegramPreviewRequest>(), lastOf))
        on("GET", "activity") -> json(telegram.activity(viewer(), account, query("peers")?.split(',').orEmpty()))
        on("GET", "dialogs") -> json(
            telegram.dialogs(viewer(), account, query("folder")?.toLong(), query("archived") == "1", query("q")?.trim()?.ifEmpty { null }, lastOf),
        )
        on("GET", "dialogs", "*") -> json(lastOf(telegram.dialogOf(viewer(), account, peer) ?: throw Refusal(404, "telegram_dialog_unknown")))
        on("GET", "dialogs", "*", "messages") -> json(chats.page(viewer(), account, peer, query("before")?.toLong()).let {
            it.copy(sponsored = telegram.sponsored(viewer(), account, peer))
        })
        // A message into a closed topic is refused here; the chats take every other one.
        on("POST", "dialogs", "*", "messages") -> body<SendTelegramMessage>().topicId?.let {
            if (!telegram.mayPost(viewer(), account, peer, it.toLong())) throw Refusal(403, "telegram_send_forbidden") else null
        }
        on("POST", "dialogs", "*", "sponsored", "*", "view") || on("POST", "dialogs", "*", "sponsored", "*", "click") ->
            telegram.sponsoredSeen(viewer(), account, peer, rest[3]).let { empty() }
        on("GET", "dialogs", "*", "topics") ->
            json(telegram.topics(viewer(), account, peer) { chats.lastIn(viewer(), account, peer, it) }.let { it.copy(dialog = lastOf(it.dialog)) })
        on("GET", "dialogs", "*", "topics", "*", "messages") -> rest[3].toLong().let { topicId ->
            val topic = telegram.topic(viewer(), account, peer, topicId)
            json(chats.page(viewer(), account, peer, query("before")?.toLong(), topicId).copy(topic = topic.copy(lastMessage = chats.lastIn(viewer(), account, peer, topicId))))
        }
        on("POST", "dialogs", "*", "topics") -> json(telegram.createTopic(viewer(), account, peer, body<CreateTelegramForumTopic>()))
        on("PATCH", "dialogs", "*", "topics", "*") -> json(telegram.editTopic(viewer(), account, peer, rest[3].toLong(), body<EditTelegramForumTopic>()))
        on("POST", "dialogs", "*", "topics", "*", "delete") ->
            json(telegram.deleteTopic(viewer(), account, peer, rest[3].toLong()) { chats.dropTopic(viewer(), account, peer, it) })
        // A chat's photo, made from an upload.
        on("GET", "media", "*") -> telegram.photoUploads[rest[1]]?.let(chats::uploaded)?.let { (upload, bytes) ->
            MockResponse.Builder().code(200).setHeader("Content-Type", upload.mime).body(Buffer().write(bytes)).build()
        }
        on("POST", "search", "peers") -> json(telegram.searchPeers(viewer(), account, body<SearchTelegramPeers>()))
        on("POST", "chats") -> json(telegram.openChat(viewer(), account, body<OpenTelegramChat>()))
        on("POST", "channels") -> json(telegram.createChannel(viewer(), account, body<CreateTelegramChannel>()))
        on("GET", "contacts") -> json(telegram.contacts(viewer(), account))
        on("POST", "contacts") -> json(telegram.addContact(viewer(), account, body<AddTelegramContact>()))
        on("POST", "invites", "check") -> json(telegram.checkInvite(viewer(), account, body<TelegramInviteRequest>()))
        on("POST", "invites", "join") -> json(telegram.joinInvite(viewer(), account, body<TelegramInviteRequest>()))
        on("POST", "dialogs", "*", "profile") -> chats.profile(viewer(), account, peer).let { status ->
            json(status.copy(result = telegram.profile(viewer(), account, peer, status.result as TelegramChatProfile)))
        }
        // Leaving or deleting a chat ends it in the chats too, so theirs goes first.
        on("POST", "dialogs", "*", "actions") -> body<TelegramChatActionInput>().let { input ->
            if (input.action == TelegramChatAction.Delete || input.action == TelegramChatAction.Leave) {
                chats.act(viewer(), account, peer, input).also { telegram.act(viewer(), account, peer, input) }.let { json(it) }
            } else if (telegram.act(viewer(), account, peer, input)) {
                json(TelegramCommandStatus(id = UUID.randomUUID().toString(), kind = TelegramCommandKind.Chat, state = TelegramCommandState.Done))
            } else null
        }
        on("POST", "dialogs", "*", "read") -> telegram.read(viewer(), account, peer).let { null }
        on("POST", "dialogs", "*", "members") -> json(telegram.members(viewer(), account, peer, body<ListTelegramMembers>()))
        on("POST", "dialogs", "*", "members", "add") -> json(telegram.addMembers(viewer(), account, peer, body<AddTelegramMembers>()))
        on("POST", "dialogs", "*", "members", "*") -> json(telegram.memberAction(viewer(), account, peer, member, body<TelegramMemberActionInput>()))
        on("POST", "dialogs", "*", "members", "*", "admin") -> json(telegram.setAdmin(viewer(), account, peer, member, body<SetTelegramAdmin>()))
        on("POST", "dialogs", "*", "permissions") -> json(telegram.permissions(viewer(), account, peer, body<SetTelegramPermissions>()))
        on("POST", "dialogs", "*", "info") -> json(telegram.info(viewer(), account, peer, body<EditTelegramChat>()))
        on("POST", "dialogs", "*", "photo") -> json(telegram.photo(viewer(), account, peer, body<SetTelegramChatPhoto>()))
        on("POST", "dialogs", "*", "invites") -> json(telegram.invites(viewer(), account, peer, body<ListTelegramInvites>()))
        on("POST", "dialogs", "*", "invites", "create") -> json(telegram.createInvite(viewer(), account, peer, body<CreateTelegramInvite>()))
        on("POST", "dialogs", "*", "invites", "revoke") -> json(telegram.revokeInvite(viewer(), account, peer, body<RevokeTelegramInvite>()))
        on("POST", "dialogs", "*", "delete-for-all") -> json(telegram.deleteForAll(viewer(), account, peer))
        else -> null
    }
}
