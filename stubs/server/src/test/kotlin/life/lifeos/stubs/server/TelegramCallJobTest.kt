package life.lifeos.stubs.server

import java.time.ZoneOffset
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlin.test.assertFailsWith
import kotlin.test.assertNull
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import life.lifeos.core.contracts.AcceptTelegramCall
import life.lifeos.core.contracts.ConfirmTelegramCall
import life.lifeos.core.contracts.DiscardTelegramCall
import life.lifeos.core.contracts.RequestTelegramCall
import life.lifeos.core.contracts.TelegramCallDirection
import life.lifeos.core.contracts.TelegramCallEndReason
import life.lifeos.core.contracts.TelegramCallProtocol
import life.lifeos.core.contracts.TelegramCallState
import life.lifeos.core.featurekit.telegram.TelegramCallsOffer
import life.lifeos.core.featurekit.telegram.TelegramCallsSwitches
import life.lifeos.core.featurekit.telegram.serverSwitches
import life.lifeos.core.format.PinnedZoneEnvironment
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.CatalogLocale
import life.lifeos.core.strings.Localizer
import life.lifeos.core.sync.HubWatchParts
import life.lifeos.core.sync.Sleeper
import life.lifeos.core.sync.SyncHub
import life.lifeos.core.telegram.MemoryTelegramIntents
import life.lifeos.core.telegram.Telegram
import life.lifeos.core.telegram.TelegramClock
import life.lifeos.core.telegram.TelegramParts
import life.lifeos.core.telegram.TelegramPeer
import life.lifeos.core.telegram.TelegramPlatform
import life.lifeos.feature.telegram.connect.ConnectModel
import life.lifeos.feature.telegram.connect.LiveLoginPort
import org.junit.jupiter.api.Test

/** A Telegram call between two linked Telegram users, through each app's Telegram calls client. */
class TelegramCallJobTest {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private suspend fun linked(client: MessengerJobTest.Client, phone: String, mails: BlockingQueue<String>): Telegram {
        val telegram = Telegram(TelegramParts(
            api = client.api, intents = MemoryTelegramIntents(), hints = HubWatchParts(SyncHub(), Sleeper {}, client.logger, scope),
            platform = TelegramPlatform(TelegramClock(PinnedZoneEnvironment(ZoneOffset.UTC), Sleeper {}), MutableStateFlow(true)),
        ))
        val model = ConnectModel(LiveLoginPort(telegram.logins), Localizer(CatalogLocale.En), client.logger) { }
        model.choosePhone()
        model.typePhone(phone)
        model.submitPhone()
        val (code, password) = Regex("code: (\\d+)\\. .*password: (\\d+)").find(mails.take())!!.destructured
        model.submitCode(code)
        model.submitPassword(password)
        return telegram
    }

    @Test
    fun `calls and their licences row are offered once a Telegram account is linked, where the calls library is in the build`() = runBlocking {
        val mails = LinkedBlockingQueue<String>()
        StubServer(mail = mails::put).use { server ->
            server.start(0)
            val alice = MessengerJobTest.Client(server.origin).apply { signIn("alice@example.test", mails) }
            val telegram = linked(alice, "+15550003", mails)
            telegram.accounts.refresh()
            assertEquals(1, telegram.accounts.state.value.connected.size)
            val switches = serverSwitches(telegram.accounts.state.value)
            assertEquals(TelegramCallsSwitches(calls = true, video = true), switches)
            assertTrue(TelegramCallsOffer.available(mediaInBuild = true, server = switches?.calls))
            assertFalse(TelegramCallsOffer.available(mediaInBuild = false, server = switches?.calls))
        }
    }

    @Test
    fun `A calls B's Telegram user, B accepts, the keys pass between them, and A's hang-up ends it for both`() = runBlocking {
        val mails = LinkedBlockingQueue<String>()
        StubServer(mail = mails::put).use { server ->
            server.start(0)
            val alice = MessengerJobTest.Client(server.origin).apply { signIn("alice@example.test", mails) }
            val bob = MessengerJobTest.Client(server.origin).apply { signIn("bob@example.test", mails) }
            val caller = linked(alice, "+15550001", mails).accountOf(null).calls
            val bobTelegram = linked(bob, "+15550002", mails)
            val callee = bobTelegram.accountOf(null).calls
            bobTelegram.accounts.refresh()
            val bobUser = TelegramPeer.Account(TelegramPeer.Space.User, bobTelegram.accounts.state.value.connected.single().accountId)
            val protocol = TelegramCallProtocol(listOf("stand-in"), 92, 65, udpP2p = true, udpReflector = true)

            val placed = caller.request(bobUser, RequestTelegramCall("r1", gaHash = "aGFzaA==", protocol = protocol, video = false))
            val ringing = callee.current()!!
            assertEquals(TelegramCallDirection.Incoming, ringing.direction)
            assertEquals("aGFzaA==", ringing.gAHash)
            callee.received(placed.callId)
            assertEquals(TelegramCallState.Ringing, caller.current()!!.state)
            assertEquals("telegram_call_state", assertFailsWith<ApiError.Failure> {
                caller.confirm(placed.callId, ConfirmTelegramCall("c0", gA = "Z2E=", keyFingerprint = "7", protocol = protocol))
            }.failure.code)

            callee.accept(placed.callId, AcceptTelegramCall("a1", gB = "Z2I=", protocol = protocol))
            assertEquals("Z2I=", caller.current()!!.gB)
            assertEquals(emptyList(), caller.current()!!.servers)
            val confirmed = caller.confirm(placed.callId, ConfirmTelegramCall("c1", gA = "Z2E=", keyFingerprint = "7", protocol = protocol))
            assertEquals(1, confirmed.servers!!.size)
            assertEquals("7", callee.current()!!.keyFingerprint)

            caller.discard(placed.callId, DiscardTelegramCall("d1", reason = TelegramCallEndReason.Hangup))
            assertNull(callee.current())
        }
        scope.cancel()
    }
}
