/*
 * Turns voice navigation requests into changes on the shared navigator, source picker and drawer,
 * and answers each with the view that results or a refusal. Forward moves go through moved, which
 * captures the place before and after the change and pushes both onto the voice back stack; Back
 * pops that stack first and only then falls back to the navigator's own Back. The shown flow
 * combines the navigator snapshot, the pick and the drawer into a view, starting eagerly from
 * their current values, and ended clears the recorded moves.
 */
package life.lifeos.core.shell.navigation

import java.net.URI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.stateIn
import life.lifeos.core.contracts.AppNavigateRefusal
import life.lifeos.core.contracts.AppNavigateRequest
import life.lifeos.core.contracts.AppNavigateRequestBack
import life.lifeos.core.contracts.AppNavigateRequestOpen
import life.lifeos.core.contracts.AppNavigateRequestSwitchSource
import life.lifeos.core.contracts.AppNavigateResponse
import life.lifeos.core.contracts.AppNavigateResponseFailed
import life.lifeos.core.contracts.AppNavigateResponseOpened
import life.lifeos.core.contracts.AppNavigateResponseRefused
import life.lifeos.core.contracts.AppView
import life.lifeos.core.navigation.AppAddress
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.voicemode.VoiceAppScreens

/**
 * Resolves where voice moves the screen.
 *
 * It asks the app itself, through the same router a tap would use, so a
 * voice opening meets the same rules a tap does. Every move is recorded on
 * the voice back stack so that Back can undo it.
 */
public class VoiceScreens(
    private val parts: VoiceScreenParts,
    private val facts: VoiceScreenFacts,
    private val host: String,
    scope: CoroutineScope,
) : VoiceAppScreens {
    /**
     * Builds app views from navigator state and keeps the titles learned for confirmed routes.
     */
    private val places = VoicePlaces(facts)
    private val history = VoiceBackStack()

    /** Where voice is, as an app view. */
    override val shown: StateFlow<AppView?> =
        combine(parts.navigator.snapshots, parts.selection.pick, parts.navigator.drawers, places::view)
            .distinctUntilChanged()
            .stateIn(
                scope,
                SharingStarted.Eagerly,
                places.view(parts.navigator.snapshots.value, parts.selection.pick.value, parts.navigator.drawer),
            )

    /**
     * A source switch that AppAddress cannot turn into an address is refused as unavailable; any
     * other request type fails with invalid_request instead of being refused.
     */
    override suspend fun navigate(request: AppNavigateRequest): AppNavigateResponse =
        when (request) {
            is AppNavigateRequestOpen -> open(request.path)
            is AppNavigateRequestSwitchSource ->
                AppAddress.ofSource(request.source.raw)?.let { openAddress(it) }
                    ?: refused(AppNavigateRefusal.SourceUnavailable)
            is AppNavigateRequestBack -> back()
            else -> AppNavigateResponseFailed(AppNavigateRefusal.of(INVALID_REQUEST))
        }

    /**
     * Once voice ends, the recorded moves are dropped, so a later Back has none of this session's
     * moves to undo.
     */
    override fun ended() = history.clear()

    private suspend fun open(path: String): AppNavigateResponse {
        // A path that does not parse is refused before anything on screen changes.
        val address = AppAddress.parse(path) ?: return refused(AppNavigateRefusal.AddressNotAllowed)
        return openAddress(address)
    }

    private suspend fun openAddress(address: AppAddress): AppNavigateResponse = when (address) {
        is AppAddress.Source -> openSource(address)
        is AppAddress.Screen -> openScreen(address)
        is AppAddress.Menu -> moved {
            // moved has already closed any open drawer, and the place it recorded keeps the old
            // drawer, so Back can restore it.
            parts.navigator.drawer = DrawerShown(open = true, tools = address.tools)
        }
    }

    private fun openSource(address: AppAddress.Source): AppNavigateResponse {
        if (!facts.sourceAvailable(address.source)) return refused(AppNavigateRefusal.SourceUnavailable)
        return moved {
            // The navigator returns to its root before the picker changes, and both changes are
            // recorded as a single move.
            parts.navigator.backToRoot()
            parts.selection.select(address.source, account = address.account)
        }
    }

    private suspend fun openScreen(address: AppAddress.Screen): AppNavigateResponse {
        // The path is appended directly after the host with no separator, so it must carry its own
        // leading slash.
        val url = URI("https://$host${address.path}")
        if (parts.router.lacksScreen(url)) return refused(AppNavigateRefusal.NotInApp)
        // Checks run in order: a URL outside the app, then an unknown route, then a route whose
        // source is unavailable, each with its own refusal.
        val route = parts.router.route(url) ?: return refused(AppNavigateRefusal.NotFound)
        val source = VoicePlaces.sourceOf(route)
        if (source != null && !facts.sourceAvailable(source)) return refused(AppNavigateRefusal.SourceUnavailable)

        // A confirmation that throws fails with the reason the exception carries, while a null
        // title is refused as not found.
        val title = try {
            facts.confirm(route)
        } catch (unconfirmed: VoiceScreenUnconfirmed) {
            return AppNavigateResponseFailed(AppNavigateRefusal.of(unconfirmed.reason))
        }
        if (title == null) return refused(AppNavigateRefusal.NotFound)
        places.learned(route, title)
        return moved { parts.navigator.show(route, RoutePresentation.Primary) }
    }

    private fun back(): AppNavigateResponse {
        // The current place is passed to pop; when it returns null, the navigator's own Back is
        // used.
        val place = history.pop(here()) ?: return backByNavigator()
        parts.navigator.restore(place.snapshot)
        parts.navigator.drawer = place.drawer
        // Route and picker move back together.
        parts.selection.select(place.pick.source, place.pick.folder, place.pick.account)
        return opened()
    }

    /** Nothing voice opened to go back to, so the screen's own Back is used. */
    private fun backByNavigator(): AppNavigateResponse {
        val snapshot = parts.navigator.snapshots.value
        // An open drawer is closed first; at an empty root with nothing presented and no side, the
        // picker is asked to return, and if it cannot, Back is refused.
        when {
            parts.navigator.drawer.open -> parts.navigator.drawerOpen = false
            snapshot.path.isEmpty() && !snapshot.isPresenting && snapshot.side == null -> {
                if (!parts.selection.returnToLifeos()) return refused(AppNavigateRefusal.NothingBack)
            }
            else -> parts.navigator.back()
        }
        return opened()
    }

    /**
     * The before place is taken while the drawer is still open, so undoing a move reopens the
     * drawer.
     */
    private inline fun moved(change: () -> Unit): AppNavigateResponse {
        val before = here()
        if (parts.navigator.drawer.open) parts.navigator.drawerOpen = false
        change()
        history.push(before, here())
        return opened()
    }

    /**
     * The move has already happened and been recorded when a null view reports failure.
     */
    private fun opened(): AppNavigateResponse {
        val view = places.view(parts.navigator.snapshots.value, parts.selection.pick.value, parts.navigator.drawer)
        return if (view != null) AppNavigateResponseOpened(view)
        else AppNavigateResponseFailed(AppNavigateRefusal.of(NO_ADDRESS))
    }

    private fun here(): VoicePlace =
        VoicePlace(parts.navigator.snapshots.value, parts.selection.pick.value, parts.navigator.drawer)

    private fun refused(reason: AppNavigateRefusal): AppNavigateResponse = AppNavigateResponseRefused(reason)

    private companion object {
        const val INVALID_REQUEST = "invalid_request"
        const val NO_ADDRESS = "screen_without_address"
    }
}
