package life.lifeos.stubs.server

import java.time.Instant
import java.time.ZoneOffset
import java.util.concurrent.BlockingQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertIs
import kotlin.test.assertNotEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import life.lifeos.core.contracts.CreateTelegramGroupBinding
import life.lifeos.core.contracts.DisconnectTelegramGroupBinding
import life.lifeos.core.contracts.TelegramChatProfile
import life.lifeos.core.contracts.TelegramGroupBindingState
import life.lifeos.core.contracts.TelegramPeerKind
import life.lifeos.core.format.PinnedZoneEnvironment
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.ImageCodec
import life.lifeos.core.strings.CatalogLocale
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.HubWatchParts
import life.lifeos.core.sync.Sleeper
import life.lifeos.core.sync.SyncHub
import life.lifeos.core.telegram.MemoryTelegramIntents
import life.lifeos.core.telegram.Telegram
import life.lifeos.core.telegram.TelegramAccountClient
import life.lifeos.core.telegram.TelegramClock
import life.lifeos.core.telegram.TelegramGroupBindingLookup
import life.lifeos.core.telegram.TelegramMediaKey
import life.lifeos.core.telegram.TelegramParts
import life.lifeos.core.telegram.TelegramPeer
import life.lifeos.core.telegram.TelegramPlatform
import life.lifeos.core.telegram.TelegramTopicChange
import life.lifeos.core.telegram.TelegramUploadFile
import life.lifeos.core.telegram.TelegramWrite
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import life.lifeos.feature.telegram.connect.ConnectModel
import life.lifeos.feature.telegram.connect.ConnectStage
import life.lifeos.feature.telegram.connect.LiveLoginPort
import life.lifeos.feature.telegram.newchat.ContactForm
import life.lifeos.feature.telegram.newchat.Contacts
import life.lifeos.feature.telegram.newchat.LiveNewChatPorts
import life.lifeos.feature.telegram.newchat.NewChatModel
import life.lifeos.feature.telegram.newchat.NewChatStep
import life.lifeos.feature.telegram.newchat.OpenedChat
import life.lifeos.feature.telegramadmin.logic.InviteDraft
import life.lifeos.feature.telegramadmin.model.InvitesModel
import life.lifeos.feature.telegramadmin.model.JoinModel
import life.lifeos.feature.telegramadmin.model.LiveGroupPorts
import life.lifeos.feature.telegramadmin.model.LiveJoinPorts
import life.lifeos.feature.telegramadmin.model.Loaded
import life.lifeos.feature.telegramadmin.model.ScreenTools
import org.junit.jupiter.api.Test

/** The Telegram accounts' and groups' jobs through the Telegram parts' own models, against the local server's relay. */
class TelegramJobTest {
    private val localizer = Localizer(CatalogLocale.En)

    /** No photo is prepared here: the photos sent are ready to upload. */
    private val codec = object : ImageCodec {
        override fun header(source: ByteArray) = error("no photo here")
        override fun frame(source: ByteArray, maxEdge: Int) = error("no photo here")
        override fun encode(frame: life.lifeos.core.network.ImageFrame, encoding: life.lifeos.core.network.ImageEncoding, quality: Double?) = null
    }

    /** Where the models and the Telegram client run their work; ended after each test. */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** A signed-in app's Telegram side, joined as the program joins it. */
    private class Linked(val client: MessengerJobTest.Client, scope: CoroutineScope) {
        val telegram = Telegram(TelegramParts(
            api = client.api, intents = MemoryTelegramIntents(), hints = HubWatchParts(SyncHub(), Sleeper {}, client.logger, scope),
            platform = TelegramPlatform(TelegramClock(PinnedZoneEnvironment(ZoneOffset.UTC), Sleeper {}), MutableStateFlow(true)),
        ))
        val account: TelegramAccountClient get() = telegram.accountOf(null)
    }

    /** Links the phone by its code and two-step password, as the connect screens ask for them; one wrong code first. */
    private suspend fun link(linked: Linked, phone: String, mails: BlockingQueue<String>) {
        var connected = 0
        val model = ConnectModel(LiveLoginPort(linked.telegram.logins), localizer, linked.client.logger) { connected++ }
        model.choosePhone()
        model.typePhone(phone)
        model.submitPhone()
        assertEquals(ConnectStage.Code, model.state.value.stage)
        val (code, password) = Regex("code: (\\d+)\\. .*password: (\\d+)").find(mails.take())!!.destructured
        model.submitCode("00000")
        assertEquals(ConnectStage.Code, model.state.value.stage)
        assertEquals(localizer.failureText("telegram_code_invalid"), model.state.value.failure)
        assertNotEquals(localizer.text(StringKeys.errorUnknown), model.state.value.failure)
        model.submitCode(code)
        assertEquals(ConnectStage.Password, model.state.value.stage)
        model.submitPassword(password)
        assertEquals(1, connected)
    }

    /** Two signed-in apps with their phones linked, alice's with bob as a contact; the block gets bob's peer. */
    private fun pair(test: suspend (StubServer, Linked, Linked, String) -> Unit) = runBlocking {
        val mails = LinkedBlockingQueue<String>()
        StubServer(mail = mails::put).use { server ->
            server.start(0)
            val alice = Linked(MessengerJobTest.Client(server.origin).apply { signIn("alice@example.test", mails) }, scope)
            val bob = Linked(MessengerJobTest.Client(server.origin).apply { signIn("bob@example.test", mails) }, scope)
            link(alice, "+1 555 0101", mails)
            link(bob, "+1 555 0202", mails)
            val opened = CopyOnWriteArrayList<OpenedChat>()
            NewChatModel(LiveNewChatPorts(alice.account), localizer, scope) { opened += it }.apply {
                go(NewChatStep.AddContact)
                form(ContactForm(phone = "+15550202", firstName = "Bob", lastName = ""))
                addContact()
            }
            test(server, alice, bob, settled { opened.firstOrNull() }.peer)
            scope.cancel()
        }
    }

    /** A group or channel made by [linked] as the new-chat screen makes it. */
    private suspend fun create(linked: Linked, step: NewChatStep, name: String, vararg members: String): TelegramPeer.Account {
        val opened = CopyOnWriteArrayList<OpenedChat>()
        NewChatModel(LiveNewChatPorts(linked.account), localizer, scope) { opened += it }.apply {
            go(step)
            title(name)
            members.forEach { toggleMember(it) }
            if (step == NewChatStep.Channel) createChannel() else createGroup()
        }
        return TelegramPeer.parse(settled { opened.firstOrNull() }.peer) as TelegramPeer.Account
    }

    private suspend fun <T> settled(read: () -> T?): T {
        repeat(100) { read()?.let { return it }; delay(50) }
        error("never settled")
    }

    @Test
    fun `a phone links by code and password, a contact is added and a group made with them shows in both lists`() = runBlocking {
        val mails = LinkedBlockingQueue<String>()
        StubServer(mail = mails::put).use { server ->
            server.start(0)
            val alice = Linked(MessengerJobTest.Client(server.origin).apply { signIn("alice@example.test", mails) }, scope)
            val bob = Linked(MessengerJobTest.Client(server.origin).apply { signIn("bob@example.test", mails) }, scope)
            link(alice, "+1 555 0101", mails)
            link(bob, "+1 555 0202", mails)

            val opened = CopyOnWriteArrayList<OpenedChat>()
            val model = NewChatModel(LiveNewChatPorts(alice.account), localizer, scope) { opened += it }
            model.go(NewChatStep.AddContact)
            model.form(ContactForm(phone = "+15550202", firstName = "Bob", lastName = ""))
            model.addContact()
            val bobPeer = settled { opened.firstOrNull() }.peer
            model.loadContacts()
            assertEquals("Bob", settled { (model.state.value.contacts as? Contacts.Ready)?.contacts?.singleOrNull() }.name)

            model.go(NewChatStep.Group)
            model.title("Team")
            model.toggleMember(bobPeer)
            model.createGroup()
            val group = settled { opened.getOrNull(1) }.peer
            assertEquals(listOf("Team", "Bob"), alice.account.dialogs.page().dialogs.map { it.title }.take(2))
            assertTrue(bob.account.dialogs.page().dialogs.any { it.peer == group && it.title == "Team" })
            scope.cancel()
        }
    }

    @Test
    fun `an invite link made for a channel lets another account join once, and a revoked one no more`() = runBlocking {
        val mails = LinkedBlockingQueue<String>()
        StubServer(mail = mails::put).use { server ->
            server.start(0)
            val alice = Linked(MessengerJobTest.Client(server.origin).apply { signIn("alice@example.test", mails) }, scope)
            val bob = Linked(MessengerJobTest.Client(server.origin).apply { signIn("bob@example.test", mails) }, scope)
            link(alice, "+1 555 0101", mails)
            link(bob, "+1 555 0202", mails)
            val opened = CopyOnWriteArrayList<OpenedChat>()
            NewChatModel(LiveNewChatPorts(alice.account), localizer, scope) { opened += it }.apply {
                go(NewChatStep.Channel)
                title("News")
                createChannel()
            }
            val channel = TelegramPeer.parse(settled { opened.firstOrNull() }.peer) as TelegramPeer.Account

            val invites = InvitesModel(LiveGroupPorts(alice.account, channel, codec), ScreenTools(localizer, Sleeper {}) { _, _ -> }, scope)
            assertTrue(invites.create(InviteDraft(title = "Friends", usageLimit = 1), Instant.now()))
            val book = { (invites.state.value.book as Loaded.Ready).value }
            val link = assertNotNull(book().additional.singleOrNull { it.title == "Friends" }).link

            val join = JoinModel(LiveJoinPorts(bob.account), localizer, link)
            join.check()
            assertEquals("News", join.state.value.preview?.title)
            assertNull(join.state.value.preview?.peer)
            assertEquals(channel.key, join.join())
            assertTrue(bob.account.dialogs.page().dialogs.any { it.peer == channel.key })

            assertTrue(invites.revoke(assertNotNull(book().find(link))))
            JoinModel(LiveJoinPorts(bob.account), localizer, link).apply {
                check()
                assertNull(state.value.preview)
                assertNotNull(state.value.failure)
            }
            scope.cancel()
        }
    }

    @Test
    fun `a first message puts the chat into the receiver's list`() = pair { _, alice, bob, bobPeer ->
        assertTrue(bob.account.dialogs.page().dialogs.none { it.kind == TelegramPeerKind.User && it.saved != true })
        alice.account.chat(TelegramPeer.parse(bobPeer) as TelegramPeer.Account).send("Hi Bob")
        val dialog = bob.account.dialogs.page().dialogs.single { it.kind == TelegramPeerKind.User && it.saved != true }
        assertEquals("Hi Bob", dialog.lastMessage?.text)
    }

    @Test
    fun `a supergroup turned into a forum gets topics that are written into, closed and deleted`() = pair { server, alice, bob, bobPeer ->
        val group = create(alice, NewChatStep.Group, "Team", bobPeer)
        val topics = alice.account.topicManage(group)
        assertIs<TelegramWrite.Refused>(topics.create("Plans"))
        val turnOn = { phone: String ->
            OkHttpClient().newCall(Request.Builder().url("${server.origin}/api/telegram/forums?peer=${group.key}&phone=$phone")
                .post(ByteArray(0).toRequestBody()).build()).execute().use { it.code }
        }
        assertEquals(403, turnOn("15550202"))
        assertEquals(204, turnOn("15550101"))
        assertTrue(bob.account.dialogs.page().dialogs.single { it.peer == group.key }.forum == true)
        assertIs<TelegramWrite.Accepted<*>>(topics.create("Plans"))
        val feed = bob.account.topicFeed(group).apply { retry() }
        assertEquals(listOf("General", "Plans"), feed.state.value.topics.map { it.title })
        val plans = feed.state.value.topics.last().id.toLong()

        bob.account.chat(group, plans).send("Tomorrow at 10")
        assertEquals(listOf("Tomorrow at 10"), alice.account.dialogs.messages(group, topicId = plans).messages.map { it.text })
        assertTrue(alice.account.dialogs.messages(group, topicId = 1).messages.isEmpty())
        topics.edit(plans, TelegramTopicChange.Close(true))
        assertEquals("telegram_send_forbidden", (bob.account.chat(group, plans).send("Late") as TelegramWrite.Refused).refusal.code)
        assertIs<TelegramWrite.Refused>(bob.account.topicManage(group).delete(plans))

        topics.delete(plans)
        assertEquals("telegram_topic_not_found", assertFailsWith<ApiError> { bob.account.dialogs.messages(group, topicId = plans) }.code)
    }

    @Test
    fun `a channel's reader is recommended another channel of the relay and its view is reported`() = pair { _, alice, bob, _ ->
        val news = create(alice, NewChatStep.Channel, "News")
        create(alice, NewChatStep.Channel, "Deals")
        val link = assertNotNull(((alice.account.chat(news).profile() as TelegramWrite.Accepted).value.result as TelegramChatProfile).link)
        assertEquals(news.key, JoinModel(LiveJoinPorts(bob.account), localizer, link).apply { check() }.join())
        assertTrue(alice.account.dialogs.messages(news).sponsored.isEmpty())
        val ad = bob.account.dialogs.messages(news).sponsored.single()
        assertEquals("Deals", ad.title)
        bob.account.dialogs.sponsoredViewed(news, ad.id)
        assertFailsWith<ApiError> { bob.account.dialogs.sponsoredClicked(news, "sp-0-0") }
    }

    @Test
    fun `a group bound to a LifeOS room lets the relay's bot in until it is disconnected`() = pair { _, alice, _, bobPeer ->
        val group = create(alice, NewChatStep.Group, "Team", bobPeer)
        val api = alice.telegram.groups.api
        val bot = assertNotNull(api.bindings().bot)
        val accountId = alice.account.status.status().accountId!!
        val binding = api.create(CreateTelegramGroupBinding(accountId, null, "k1", group.key))
        assertEquals("Team", alice.client.messenger.room(binding.roomId).room.title)
        assertEquals("lifeos_relay_bot", bot.username)
        // The profile's group section finds it by the chat's peer.
        assertEquals(TelegramGroupBindingState.Active, TelegramGroupBindingLookup.ofChat(api.bindings().bindings, group.key)?.state)
        assertEquals(TelegramGroupBindingState.Disconnected, api.disconnect(binding.bindingId, DisconnectTelegramGroupBinding("k2")).state)
        assertTrue(api.bindings().bindings.isEmpty())
    }

    @Test
    fun `a group's name, description and photo set from its edit screen reach a member, whom it refuses`() = pair { _, alice, bob, bobPeer ->
        val group = create(alice, NewChatStep.Group, "Team", bobPeer)
        assertEquals("telegram_admin_required", (LiveGroupPorts(bob.account, group, codec).edit("Mine", null) as TelegramWrite.Refused).refusal.code)
        val ports = LiveGroupPorts(alice.account, group, codec)
        assertIs<TelegramWrite.Accepted<*>>(ports.edit("Team Alpha", "Planning"))
        val png = byteArrayOf(-119, 80, 78, 71, 1, 2, 3)
        val upload = (alice.account.upload(TelegramUploadFile("photo.png", "image/png", png)) as TelegramWrite.Accepted).value
        assertIs<TelegramWrite.Accepted<*>>(ports.setPhoto(upload.id))
        val dialog = bob.account.dialogs.page().dialogs.single { it.peer == group.key }
        assertEquals("Team Alpha", dialog.title)
        assertContentEquals(png, bob.account.media.bytes(assertNotNull(TelegramMediaKey.parse(assertNotNull(dialog.photo).key))).body)
    }
}
