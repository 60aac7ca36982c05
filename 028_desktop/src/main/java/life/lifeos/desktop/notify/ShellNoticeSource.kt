/*
 * Exposes the app's room and call flows, localizer, window focus and navigation under the notice
 * source interfaces. The flows, localizer and Telegram feed are taken once at construction, while
 * focus, the open room and the current time are read anew on each call.
 */
package life.lifeos.desktop.notify

import java.time.Instant
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import life.lifeos.core.calls.ActiveCall
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.shell.navigation.AppNavigator
import life.lifeos.core.strings.Localizer
import life.lifeos.desktop.window.DesktopWindowModel

/** Adapts desktop services, navigation and window state to the notice sources. */
class ShellNoticeSource(
    private val services: AppServices,
    private val navigator: AppNavigator,
    private val window: DesktopWindowModel,
) : NoticeSource, CallNoticeSource {
    override val rooms: StateFlow<List<RoomEntry>> = services.rooms.rooms
    override val call: StateFlow<ActiveCall?> = services.calls.call
    override val localizer: Localizer = services.localizer
    override val telegram: Flow<List<NoticeCandidate>> = TelegramNoticeFeed(services).candidates()

    override fun windowFocused(): Boolean = window.focused

    /**
     * openRoomId is the conversation the navigator currently shows.
     */
    override fun focus(): WindowFocus = WindowFocus(
        focused = window.focused,
        openRoomId = navigator.visibleConversationRoomId,
    )

    override fun now(): Instant = services.timeEnvironment.now()

    /**
     * A new wording is built per call, and its lambda reads services.localizer each time it is
     * used.
     */
    override fun wording(): RoomWording = RoomNoticeWording { services.localizer }.wording()
}
