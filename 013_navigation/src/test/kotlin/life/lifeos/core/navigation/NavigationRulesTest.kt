package life.lifeos.core.navigation

import java.net.URI
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class NavigationRulesTest {
    @Test
    fun addressParsingFollowsTheGrammar() {
        // A bare root parses as the LIFEOS source.
        assertEquals(AppAddress.Source("/", AppAddress.LIFEOS), AppAddress.parse("/"))
        val mailbox = "/mail/0f8fad5b-d9cb-469f-a165-70867728950e"
        // A mail path's UUID segment becomes the source's account.
        assertEquals("0f8fad5b-d9cb-469f-a165-70867728950e", (AppAddress.parse(mailbox) as AppAddress.Source).account)
        assertEquals(AppAddress.Menu("/tools", tools = true), AppAddress.parse("/tools"))
        assertEquals(AppAddress.Screen("/chats/room-1"), AppAddress.parse("/chats/room-1"))
        // A query is accepted only as a single known settings section.
        assertEquals(AppAddress.Screen("/settings?section=profile"), AppAddress.parse("/settings?section=profile"))
        // Refused: a double slash, an unknown root, a query on tasks, a second settings parameter,
        // an unknown section, a non-UUID mailbox, a fragment, a missing leading slash, and a path
        // under telegram.
        for (refused in listOf("//chats/x", "/unknown", "/tasks?x=1", "/settings?section=profile&tab=personal",
            "/settings?section=nope", "/mail/NOT-A-UUID", "/chats/a#b", "tasks", "/telegram/user-0")) {
            assertNull(AppAddress.parse(refused), refused)
        }
    }

    @Test
    fun screenAddressesMapRoutesAndSections() {
        assertEquals("/chats/r1", ScreenAddress.of(ConversationRoute("r1"), AppAddress.LIFEOS))
        // An id with a space has no address.
        assertNull(ScreenAddress.of(ConversationRoute("bad id"), AppAddress.LIFEOS))
        // Without a route, the Telegram source has a root address while WhatsApp has none.
        assertEquals("/telegram", ScreenAddress.of(null, AppAddress.TELEGRAM))
        assertNull(ScreenAddress.of(null, AppAddress.WHATSAPP))
        // Sessions maps to the devices section, Subscription to a tab parameter, and Licenses to
        // plain settings. The source argument is ignored for these routes.
        assertEquals("/settings?section=devices", ScreenAddress.of(SettingsSectionRoute(SettingsSection.Sessions), "x"))
        assertEquals("/settings?tab=subscription", ScreenAddress.of(SettingsSectionRoute(SettingsSection.Subscription), "x"))
        assertEquals("/settings", ScreenAddress.of(SettingsSectionRoute(SettingsSection.Licenses), "x"))
        assertEquals("/tasks", ScreenAddress.of(TasksRoute, "x"))
    }

    @Test
    fun deepLinkRouterTakesTheFirstAnswerAndAnyAbsence() {
        val router = DeepLinkRouter()
        val link = URI("lifeos-prod://chats/r1")
        // With nothing registered, no route is found and no screen is counted as missing.
        assertNull(router.route(link))
        assertFalse(router.lacksScreen(link))
        router.register("a") { null }
        router.register("b") { ConversationRoute(it.path.removePrefix("/")) }
        router.register("c") { TasksRoute }
        assertEquals(ConversationRoute("r1"), router.route(link))
        router.registerMissing("d") { false }
        router.registerMissing("e") { it.host == "chats" }
        // One missing-check answering true is enough, even after another answered false.
        assertTrue(router.lacksScreen(link))
    }
}
