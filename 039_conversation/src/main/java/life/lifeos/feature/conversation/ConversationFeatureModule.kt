package life.lifeos.feature.conversation

import life.lifeos.core.designsystem.ModalWidth
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.FeatureModule
import life.lifeos.core.featurekit.FeatureRegistrar
import life.lifeos.core.featurekit.MenuEntry
import life.lifeos.core.featurekit.MenuGroup
import life.lifeos.core.featurekit.SectionPresentation
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.navigation.MaterialsRoute
import life.lifeos.core.navigation.PageLink
import life.lifeos.core.navigation.RoomActivityRoute
import life.lifeos.core.navigation.RoomMaterialsRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.activity.ActivityScreen
import life.lifeos.feature.conversation.agentdraft.AgentDraftCards
import life.lifeos.feature.conversation.agentdraft.AgentDraftRenderer
import life.lifeos.feature.conversation.agentdraft.AppAgentDraftServices
import life.lifeos.feature.conversation.materials.MaterialLibraryScreen
import life.lifeos.feature.conversation.materials.MaterialsScreen
import life.lifeos.feature.conversation.thread.ThreadScreen

object ConversationFeatureModule : FeatureModule {
    /**
     * Passed as the owner to every route, deep link and renderer registered below.
     */
    override val name = "Conversation"

    override fun register(registrar: FeatureRegistrar) {
        // Rooms and threads share a route: a route with a thread root shows
        // the thread, otherwise the conversation.
        registrar.route(ConversationRoute::class, name, ModalWidth.M) { route ->
            val threadOf = route.threadRootId
            // A null threadRootId always opens the room itself.
            if (threadOf != null) ThreadScreen(route, threadOf) else ConversationScreen(route)
        }
        // A room's materials.
        registrar.route(RoomMaterialsRoute::class, name, ModalWidth.M) { route -> MaterialsScreen(route) }
        // The whole material store.
        registrar.route(MaterialsRoute::class, name, ModalWidth.M) { MaterialLibraryScreen() }
        // Deep link for the `files` path to the material library.
        registrar.deepLink(name, PageLink(section = "files", route = MaterialsRoute))
        // Menu entry for the material library.
        registrar.menuEntry(
            MenuEntry(
                id = "materials",
                group = MenuGroup.Primary,
                order = 30,
                icon = IconName.FILES,
                titleKey = StringKeys.conversationRoomScreensMaterials,
                route = MaterialsRoute,
                presentation = SectionPresentation.Modal,
            ),
        )
        // One room's activity.
        registrar.route(RoomActivityRoute::class, name, ModalWidth.M) { ActivityScreen(it) }

        // One shared model for the agents' draft cards, forgotten before
        // sign-out since its drafts belong to the account.
        val agentDraftCards = AgentDraftCards(AppAgentDraftServices(registrar.services))
        // The sign-out hook and the renderer share this one instance, so forget() clears exactly
        // the drafts the cards show, and it runs before sign-out completes.
        registrar.services.beforeSignOut { agentDraftCards.forget() }
        // Takes the same agentDraftCards as the hook above; a separate instance would keep its
        // drafts after sign-out.
        registrar.artifactRenderer(AgentDraftRenderer(agentDraftCards), name)
    }
}
