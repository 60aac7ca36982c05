/*
 * Shows the invite-join screen for the routed token, wiring its model to the messenger-backed API,
 * a scoped logger and a callback that opens a conversation.
 */
package life.lifeos.feature.roomdetails.join

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.navigation.GroupInviteJoinRoute
import life.lifeos.core.navigation.RoutePresentation

/**
 * 群聊邀请链接路由入口：用 `rememberRouteModel(route)` 按路由缓存 [GroupJoinModel]，
 * 加入成功后打开对应会话，返回时回到导航根。
 */
@Composable
fun GroupJoinRouteScreen(route: GroupInviteJoinRoute, services: AppServices) {
    // The builder closure captures the route token and services; navigator is read with ?. when
    // openRoom runs, so a null navigator makes opening the room a no-op.
    val m = rememberRouteModel(route, role = "group-invite-join") {
        GroupJoinModel(
            token = route.token,
            api = MessengerGroupJoinApi(services.messenger.client),
            logger = services.logger.child("group-invite-join"),
            openRoom = { conversationId ->
                services.navigator?.show(ConversationRoute(conversationId), RoutePresentation.Primary)
            },
        )
    }
    // Remembering on services keeps the same lambda across recompositions until services changes;
    // a null navigator leaves back as a no-op.
    val onBack: () -> Unit = remember(services) { { services.navigator?.backToRoot() } }
    GroupJoinScreen(m, leave = onBack)
}
