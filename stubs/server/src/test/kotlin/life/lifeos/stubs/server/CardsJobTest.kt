package life.lifeos.stubs.server

import java.util.concurrent.LinkedBlockingQueue
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertIs
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import life.lifeos.core.contracts.CreateRoomInputGroup
import life.lifeos.core.contracts.SettingChoice
import life.lifeos.core.contracts.SettingChoiceRequest
import life.lifeos.core.contracts.SettingState
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.settings.SettingApplier
import life.lifeos.core.featurekit.settings.SettingCard
import life.lifeos.core.featurekit.settings.SettingHeadText
import life.lifeos.core.featurekit.settings.SettingSurfaceOwner
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.CatalogLocale
import life.lifeos.core.strings.Localizer
import life.lifeos.feature.administration.artifact.PlanSettingSurface
import life.lifeos.feature.administration.plans.PlansStore
import life.lifeos.feature.administration.support.AdministrationEnvironment
import life.lifeos.feature.administration.support.AdministrationReporter
import life.lifeos.feature.roomdetails.api.AgentsApi
import life.lifeos.feature.settingartifact.RemoteSettingDecisionApi
import life.lifeos.feature.settingartifact.SettingCards
import life.lifeos.feature.settingartifact.SettingPhase
import org.junit.jupiter.api.Test

/** The chat cards that name a group, a room's agent or a plan: posted by the agent, read, applied on the server, a mistake refused. */
class CardsJobTest {
    private val helper = SettingsJobTest()

    @Test
    fun `a group card renames the group it names and is undone, a blank name is refused, a chat-agent card sets the native prompt`() = runBlocking {
        val mails = LinkedBlockingQueue<String>()
        StubServer(mail = mails::put).use { server ->
            server.start(0)
            val bob = MessengerJobTest.Client(server.origin).apply { signIn("bob@example.test", mails) }
            MessengerJobTest.Client(server.origin).apply { signIn("alice@example.test", mails) }
            val aliceId = bob.messenger.people("alice").people.single().id
            val group = bob.messenger.createRoom(CreateRoomInputGroup(clientRequestId = "g-1", personIds = listOf(aliceId), title = "Hiking")).room.id
            val room = bob.messenger.mainRoom().room.id

            val card = helper.answer(bob, room, "setting group $group; name=Summit")
            val model = SettingCards(helper.cardServices(bob, shown("group"))).model(room, card.id)
            model.refresh()
            assertEquals(JsonPrimitive(group), assertIs<SettingPhase.Ready>(model.phase.value).card.target["roomId"])
            model.decisions.decideNow(SettingChoice.Apply)
            assertEquals(SettingState.Applied, model.ready!!.face.view.state)
            assertEquals("Summit", bob.messenger.room(group).room.title)
            model.decisions.decideNow(SettingChoice.Undo)
            assertEquals("Hiking", bob.messenger.room(group).room.title)

            val blank = helper.answer(bob, room, "setting group $group; name= ")
            val decisions = RemoteSettingDecisionApi(bob.api)
            val refused = assertFailsWith<ApiError> { decisions.decide(room, blank.id, SettingChoiceRequest("b-1", SettingChoice.Apply, "1")) }
            assertEquals("invalid_title", refused.code)

            val prompt = helper.answer(bob, room, "setting chat-agent $room; instruction=Be brief")
            decisions.decide(room, prompt.id, SettingChoiceRequest("p-1", SettingChoice.Apply, "1"))
            assertEquals("Be brief", AgentsApi(bob.api).nativePrompt().text)
        }
    }

    @Test
    fun `a plan card reads the plan it names through the plan surface and applies a new limit, a negative one is refused`() = runBlocking {
        val mails = LinkedBlockingQueue<String>()
        StubServer(mail = mails::put).use { server ->
            server.start(0)
            val alice = MessengerJobTest.Client(server.origin).apply { signIn("alice@example.test", mails) }
            server.organizations.grant(server.accounts.all.single())
            val room = alice.messenger.mainRoom().room.id
            val environment = AdministrationEnvironment(alice.api, AdministrationReporter(alice.logger, ToastCenter(), { Localizer(CatalogLocale.En) }), { null })

            val card = helper.answer(alice, room, "setting plan free; dailyLimit=40")
            val model = SettingCards(helper.cardServices(alice, PlanSettingSurface(PlansStore(environment)))).model(room, card.id)
            model.refresh()
            assertEquals(SettingState.Proposal, assertIs<SettingPhase.Ready>(model.phase.value).face.view.state)
            model.decisions.decideNow(SettingChoice.Apply)
            assertEquals(40.0, environment.platform.plans().single().dailyTurnLimit)

            val negative = helper.answer(alice, room, "setting plan free; dailyLimit=-5")
            val refused = assertFailsWith<ApiError> { RemoteSettingDecisionApi(alice.api).decide(room, negative.id, SettingChoiceRequest("n-1", SettingChoice.Apply, "1")) }
            assertEquals("plan_invalid", refused.code)
        }
    }

    /** A surface of [name] that only shows the card: the server applies it. */
    private fun shown(name: String) = object : SettingSurfaceOwner {
        override val surface = name
        override val applier = SettingApplier.Server
        override fun route(card: SettingCard) = null
        override fun head(card: SettingCard) = SettingHeadText(IconName.USERS, name, name)
        override suspend fun read(card: SettingCard) = emptyMap<String, JsonElement>()
        override fun lines(card: SettingCard, values: Map<String, JsonElement>) = emptyList<life.lifeos.core.featurekit.settings.SettingLineSpec>()
        override suspend fun write(card: SettingCard, values: Map<String, JsonElement>) = Unit
    }
}
