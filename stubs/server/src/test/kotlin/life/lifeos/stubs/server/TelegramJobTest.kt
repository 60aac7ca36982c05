package life.lifeos.stubs.server

import java.time.Instant
import java.time.ZoneOffset
import java.util.concurrent.BlockingQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import kotlin.test.assertEquals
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
import life.lifeos.core.format.PinnedZoneEnvironment
import life.lifeos.core.network.ImageCodec
import life.lifeos.core.strings.CatalogLocale
import life.lifeos.core.strings.Localizer
import life.lifeos.core.sync.HubWatchParts
import life.lifeos.core.sync.Sleeper
import life.lifeos.core.sync.SyncHub
import life.lifeos.core.telegram.MemoryTelegramIntents
import life.lifeos.core.telegram.Telegram
import life.lifeos.core.telegram.TelegramAccountClient
import life.lifeos.core.telegram.TelegramClock
import life.lifeos.core.telegram.TelegramParts
import life.lifeos.core.telegram.TelegramPeer
import life.lifeos.core.telegram.TelegramPlatform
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
        assertNotNull(model.state.value.failure)
        model.submitCode(code)
        assertEquals(ConnectStage.Password, model.state.value.stage)
        model.submitPassword(password)
        assertEquals(1, connected)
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

            val codec = object : ImageCodec {
                override fun header(source: ByteArray) = error("no photo here")
                override fun frame(source: ByteArray, maxEdge: Int) = error("no photo here")
                override fun encode(frame: life.lifeos.core.network.ImageFrame, encoding: life.lifeos.core.network.ImageEncoding, quality: Double?) = null
            }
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
}
