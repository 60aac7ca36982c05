package life.lifeos.feature.roomlist

import androidx.compose.runtime.Composable
import life.lifeos.core.navigation.ArchiveRoute
import life.lifeos.core.navigation.CreateAgentRoute
import life.lifeos.core.navigation.CreateGroupAgentRoute
import life.lifeos.core.navigation.CreateRoomRoute
import life.lifeos.core.navigation.NewChatRoute
import life.lifeos.core.navigation.RepliesRoute
import life.lifeos.feature.roomlist.archive.ArchiveScreen
import life.lifeos.feature.roomlist.create.AgentDestination
import life.lifeos.feature.roomlist.create.CreateAgentScreen
import life.lifeos.feature.roomlist.create.CreateRoomScreen
import life.lifeos.feature.roomlist.create.NewChatScreen
import life.lifeos.feature.roomlist.replies.RepliesScreen
import life.lifeos.feature.roomlist.sources.LifeosSource

/**
 * Kept as top-level vals, so every reference yields the same lambda instance.
 */
internal val roomListScreenLambda: @Composable (source: LifeosSource) -> Unit = { source ->
    RoomListScreen(source)
}

/**
 * folder may be null and is passed on to RoomListPreview unchanged.
 */
internal val roomListPreviewLambda: @Composable (source: LifeosSource, folder: String?) -> Unit = { source, folder ->
    RoomListPreview(source, folder)
}

/**
 * The route value is ignored here, as in the replies and archive lambdas.
 */
internal val newChatRouteLambda: @Composable (NewChatRoute) -> Unit = { NewChatScreen() }

internal val createRoomRouteLambda: @Composable (CreateRoomRoute) -> Unit = { route -> CreateRoomScreen(route) }

/**
 * Chat and group agent creation share CreateAgentScreen; only the AgentDestination passed to it
 * differs.
 */
internal val createAgentRouteLambda: @Composable (CreateAgentRoute) -> Unit = { route ->
    CreateAgentScreen(route, AgentDestination.Chat)
}

internal val createGroupAgentRouteLambda: @Composable (CreateGroupAgentRoute) -> Unit = { route ->
    CreateAgentScreen(route, AgentDestination.Group)
}

internal val repliesRouteLambda: @Composable (RepliesRoute) -> Unit = { RepliesScreen() }

internal val archiveRouteLambda: @Composable (ArchiveRoute) -> Unit = { ArchiveScreen() }
