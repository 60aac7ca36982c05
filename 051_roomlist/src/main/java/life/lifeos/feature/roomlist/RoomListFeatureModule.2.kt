package life.lifeos.feature.roomlist

import life.lifeos.core.designsystem.ModalWidth
import life.lifeos.core.featurekit.FeatureModule
import life.lifeos.core.featurekit.FeatureRegistrar
import life.lifeos.core.navigation.ArchiveRoute
import life.lifeos.core.navigation.ChatLink
import life.lifeos.core.navigation.CreateAgentRoute
import life.lifeos.core.navigation.CreateGroupAgentRoute
import life.lifeos.core.navigation.CreateRoomRoute
import life.lifeos.core.navigation.FolderCreateRoute
import life.lifeos.core.navigation.NewChatRoute
import life.lifeos.core.navigation.RepliesRoute
import life.lifeos.feature.roomlist.artifact.ChatSurface
import life.lifeos.feature.roomlist.artifact.FoldersSurface
import life.lifeos.feature.roomlist.folders.FolderCreateScreen
import life.lifeos.feature.roomlist.sources.LifeosSource
import life.lifeos.feature.roomlist.sources.LifeosViews

/** Registers the room list: its chat source, routes, deep link and settings surfaces. */
object RoomListFeatureModule : FeatureModule {
    /**
     * Every route and the deep link below are registered under this name.
     */
    override val name = "RoomList"

    override fun register(registrar: FeatureRegistrar) {
        // One source instance is registered and also passed to the folder-create screen, so
        // folders are created against the same registered source.
        val lifeos = LifeosSource(registrar.services.sourceSelection, LifeosViews(RoomCard, ArchiveCard))
        registrar.chatSource(lifeos)
        // Every route here opens at medium modal width. Only folder creation gets the shared
        // source.
        registrar.route<FolderCreateRoute>(RoomListFeatureModule.name, ModalWidth.M) { route ->
            FolderCreateScreen(route, lifeos)
        }
        registrar.route<NewChatRoute>(RoomListFeatureModule.name, ModalWidth.M, content = {
            CreateChatScreen(it)
        })
        registrar.route<CreateRoomRoute>(RoomListFeatureModule.name, ModalWidth.M, content = {
            CreateRoomScreen(it)
        })
        registrar.route<CreateAgentRoute>(RoomListFeatureModule.name, ModalWidth.M, content = {
            CreateAgentScreen(it)
        })
        registrar.route<CreateGroupAgentRoute>(RoomListFeatureModule.name, ModalWidth.M, content = {
            CreateGroupAgentScreen(it)
        })
        registrar.route<RepliesRoute>(RoomListFeatureModule.name, ModalWidth.M, content = {
            RepliesScreen(it)
        })
        registrar.route<ArchiveRoute>(RoomListFeatureModule.name, ModalWidth.M, content = {
            ArchiveScreen()
        })
        // Chat links are resolved to routes through ChatLink::route.
        registrar.deepLink(RoomListFeatureModule.name, ChatLink::route)
        // Both settings surfaces share this one context built from the registrar's services.
        val context = AppRoomListContext(registrar.services)
        registrar.settingSurface(ChatSurface(context))
        registrar.settingSurface(FoldersSurface(context))
    }
}
