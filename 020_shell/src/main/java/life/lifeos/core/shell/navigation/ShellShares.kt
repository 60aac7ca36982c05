package life.lifeos.core.shell.navigation

import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.share.SharedItems
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.navigation.TelegramChatRoute
import life.lifeos.core.strings.StringKeys

/**
 * Routes shared input into the app.
 */
class ShellShares(
    private val services: AppServices,
    private val navigator: AppNavigator,
    private val openRoom: (String) -> Unit,
) {
    private val logger = services.logger.child("app")

    /**
     * Hands a shared payload to the share service. An empty payload is dropped with an error toast.
     */
    fun share(items: SharedItems) {
        // An empty payload never reaches the share service; it only warns and shows a toast.
        if (items.isEmpty) {
            logger.warning("share_empty")
            services.toasts.show(
                services.localizer.text(StringKeys.nativeShareNothing),
                ToastCenter.Kind.Error,
            )
            return
        }
        // Only the file count and whether any text is present are logged, never the shared
        // content.
        logger.info(
            "share_received",
            mapOf(
                "files" to items.contents.size.toString(),
                "text" to (!items.text.isNullOrBlank()).toString(),
            ),
        )
        services.shares.offer(items)
    }

    /**
     * Addresses the pending shares to a room and opens it.
     */
    fun shareTo(roomId: String) {
        // Address first, so the shares are bound to the room before it opens.
        services.shares.address(roomId)
        openRoom(roomId)
    }

    /**
     * Addresses the pending shares to a saved chat and opens that chat as the primary route.
     */
    fun shareToSaved(route: TelegramChatRoute) {
        // Same order as shareTo: bind the shares to the chat, then open it.
        services.shares.addressSaved(route)
        navigator.open(route, RoutePresentation.Primary)
    }
}
