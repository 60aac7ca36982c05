/*
 * Registers the room-list feature with the app's registrar. One LifeosSource is built from the
 * shared source selection and the screen and preview lambdas, and is then used in two places: it
 * is registered as a chat source, and the folder-create route captures it. Every other route is
 * registered at modal width M under this module's name, each through a top-level lambda value. A
 * ChatLink deep link is added, and two settings surfaces share a single AppRoomListContext.
 */
package life.lifeos.feature.roomlist

import androidx.compose.runtime.Composable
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
import life.lifeos.feature.roomlist.archive.ArchiveScreen
import life.lifeos.feature.roomlist.artifact.ChatSurface
import life.lifeos.feature.roomlist.artifact.FoldersSurface
import life.lifeos.feature.roomlist.create.AgentDestination
import life.lifeos.feature.roomlist.create.CreateAgentScreen
import life.lifeos.feature.roomlist.create.CreateRoomScreen
import life.lifeos.feature.roomlist.create.NewChatScreen
import life.lifeos.feature.roomlist.folders.FolderCreateScreen
import life.lifeos.feature.roomlist.replies.RepliesScreen
import life.lifeos.feature.roomlist.sources.LifeosSource
import life.lifeos.feature.roomlist.sources.LifeosViews

/** Registers the room list: its chat source, routes, deep link and settings surfaces. */
object RoomListFeatureModule : FeatureModule {
    override val name = "RoomList"

    override fun register(registrar: FeatureRegistrar) {
        // The same LifeosSource instance is captured by the FolderCreateScreen route below, so
        // folder creation works against the source that the list itself reads.
        val lifeos = LifeosSource(registrar.services.sourceSelection, LifeosViews(roomListScreenLambda, roomListPreviewLambda))
        registrar.chatSource(lifeos)
        registrar.route<FolderCreateRoute>(RoomListFeatureModule.name, ModalWidth.M) { route ->
            FolderCreateScreen(route, lifeos)
        }
        // The lambdas are defined once as top-level values, so each registration passes an
        // existing function object rather than building a new lambda here.
        registrar.route<NewChatRoute>(RoomListFeatureModule.name, ModalWidth.M, content = newChatRouteLambda)
        registrar.route<CreateRoomRoute>(RoomListFeatureModule.name, ModalWidth.M, content = createRoomRouteLambda)
        registrar.route<CreateAgentRoute>(RoomListFeatureModule.name, ModalWidth.M, content = createAgentRouteLambda)
        registrar.route<CreateGroupAgentRoute>(RoomListFeatureModule.name, ModalWidth.M, content = createGroupAgentRouteLambda)
        registrar.route<RepliesRoute>(RoomListFeatureModule.name, ModalWidth.M, content = repliesRouteLambda)
        registrar.route<ArchiveRoute>(RoomListFeatureModule.name, ModalWidth.M, content = archiveRouteLambda)
        // Links are resolved through ChatLink::route under this module's name, so a link maps to a
        // route registered by this feature.
        registrar.deepLink(RoomListFeatureModule.name, ChatLink::route)
        // Only ChatSurface and FoldersSurface share this context. RoomListScreen builds its own
        // AppRoomListContext inside rememberRoomListModel, so it does not use this instance.
        val context = AppRoomListContext(registrar.services)
        registrar.settingSurface(ChatSurface(context))
        registrar.settingSurface(FoldersSurface(context))
    }
}

internal val roomListScreenLambda: @Composable (source: LifeosSource) -> Unit = { source ->
    RoomListScreen(source)
}

internal val roomListPreviewLambda: @Composable (source: LifeosSource, folder: String?) -> Unit = { source, folder ->
    RoomListPreview(source, folder)
}

/**
 * The route value is ignored, because NewChatScreen takes no arguments.
 */
internal val newChatRouteLambda: @Composable (NewChatRoute) -> Unit = { NewChatScreen() }

internal val createRoomRouteLambda: @Composable (CreateRoomRoute) -> Unit = { route -> CreateRoomScreen(route) }

/**
 * CreateAgentScreen serves both agent routes. Only the AgentDestination differs: Chat here and
 * Group in the next lambda.
 */
internal val createAgentRouteLambda: @Composable (CreateAgentRoute) -> Unit = { route ->
    CreateAgentScreen(route, AgentDestination.Chat)
}

internal val createGroupAgentRouteLambda: @Composable (CreateGroupAgentRoute) -> Unit = { route ->
    CreateAgentScreen(route, AgentDestination.Group)
}

internal val repliesRouteLambda: @Composable (RepliesRoute) -> Unit = { RepliesScreen() }

internal val archiveRouteLambda: @Composable (ArchiveRoute) -> Unit = { ArchiveScreen() }
