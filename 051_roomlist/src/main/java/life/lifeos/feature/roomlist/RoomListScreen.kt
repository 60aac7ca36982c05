/*
 * Composes the room-list home screen and a preview, both around a RoomListModel obtained under the
 * "room-list" key and linked to a LifeosSource. RoomListScreen starts the model and runs effects
 * that pass catalog rows, folder requests, created folders, invitation taps and face-consent taps
 * into the sheets, the host or the model. Changes to sheet state are turned into navigator opens:
 * a Sheet on regular widths and a Push otherwise. RoomListPage picks a header or a selection bar,
 * swaps search results for register content inside a pull-to-refresh list, and decides when the
 * compose buttons show.
 */
package life.lifeos.feature.roomlist

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.designsystem.LocalOnSurface
import life.lifeos.core.designsystem.LocalWindowWidthClass
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RefreshableBox
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.LocalListPaneMode
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.featurekit.sources.ChatsList
import life.lifeos.core.featurekit.sources.ChatsStrip
import life.lifeos.core.navigation.FolderCreateRoute
import life.lifeos.core.navigation.NewChatRoute
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.realtime.RealtimeNotice
import life.lifeos.core.sync.RoomCatalog
import life.lifeos.feature.roomlist.folders.PlacementNotice
import life.lifeos.feature.roomlist.list.RegisterHost
import life.lifeos.feature.roomlist.list.RoomListDialogs
import life.lifeos.feature.roomlist.list.RoomListSheets
import life.lifeos.feature.roomlist.list.RoomSelectionBar
import life.lifeos.feature.roomlist.search.RoomSearch
import life.lifeos.feature.roomlist.sources.LifeosSource
import life.lifeos.feature.roomlist.sources.follow

private val chatsStripLambda: @Composable () -> Unit = { ChatsStrip() }

/**
 * Room list (home) screen: wires the model's flows and composes the page.
 */
@Composable
fun RoomListScreen(lifeos: LifeosSource) {
    val services = LocalAppServices.current
    // RoomListPreview obtains its model through the same helper with the same "room-list" key.
    val model = rememberRoomListModel(lifeos)
    // The sheet/dialog host and the dispatcher that drives it.
    val sheets = remember(model) { RoomListSheets() }
    // The host is keyed on both model and sheets. A new model therefore brings new sheets and a
    // new host, and all three change together.
    val host = remember(model, sheets) { RegisterHost(model, sheets, model.scope) }
    val regular = LocalWindowWidthClass.current.isRegular
    // Presented realtime notice shown as a banner over the list.
    val notice by services.realtime.shownNotice.collectAsStateWithLifecycle()

    // Keyed on the model, so start runs once for each model instance that enters composition.
    LaunchedEffect(model) { model.start() }

    // Keeps the sheets in step with the room catalog.
    LaunchedEffect(model, sheets) {
        // The collector is keyed on both model and sheets. It restarts when either changes, so it
        // always writes into the sheets that the current host uses.
        model.context.catalog.rooms.collect(KeepRowsCollector(sheets))
    }

    // Placement requests from the source are handed to the host.
    val placement = remember(host, services) { PlacementNotice(host, services.toasts, services.localizer) }
    LaunchedEffect(host, lifeos) { lifeos.requests.collect(FolderRequestCollector(host, placement)) }
    LaunchedEffect(model, lifeos) { lifeos.createdFolders.collect(FolderAdoptCollector(model.folders)) }

    // Notification tap → jump to Invitations.
    LaunchedEffect(model, services) {
        services.invitationsFocus.requests.collect(InvitationsCollector(model))
    }

    // Face-consent tap → same push as the helm tile.
    LaunchedEffect(model, services) {
        services.faceConsentFocus.requests.collect(FaceConsentCollector(model))
    }

    // The effect is keyed on the request value. It clears the request before navigating, and that
    // clear re-runs the effect with null, which returns at once. A single request therefore opens
    // the route only once.
    LaunchedEffect(sheets.folderCreation) {
        val request = sheets.folderCreation ?: return@LaunchedEffect
        sheets.folderCreation = null
        // If no navigator is available, the request has already been cleared, so it is dropped and
        // nothing opens.
        services.navigator?.open(
            FolderCreateRoute(request.seed),
            if (regular) RoutePresentation.Sheet else RoutePresentation.Push,
        )
    }

    // Tears the model down when it leaves composition.
    DisposableEffect(model) {
        // The value returned here must be the DisposableEffectResult, so its dispose runs when the
        // model leaves composition or is replaced.
        PauseOnDispose(model)
    }

    // Keyed on the counter value, so each increment runs the effect again. The > 0 check keeps the
    // initial 0 from opening a new chat on first composition. The width class is read at the
    // moment the effect launches.
    LaunchedEffect(sheets.composeRequests) {
        if (sheets.composeRequests > 0) {
            services.navigator?.open(
                NewChatRoute,
                if (regular) RoutePresentation.Sheet else RoutePresentation.Push,
            )
        }
    }

    RoomListPage(host, notice, regular, chatsStripLambda)
    RoomListDialogs(host)
}

@Composable
private fun rememberRoomListModel(lifeos: LifeosSource): RoomListModel {
    val services = LocalAppServices.current
    // The factory builds a model with its own AppRoomListContext and a feature scope named
    // "room-list", then links it to the source through follow.
    return rememberRouteModel(null, "room-list", CloseRoomListModel) {
        RoomListModel(
            context = AppRoomListContext(services),
            scope = services.featureScope("room-list"),
        ).also { model ->
            lifeos.follow(model)
        }
    }
}

@Composable
fun RoomListPreview(lifeos: LifeosSource, folderId: String?) {
    val model = rememberRoomListModel(lifeos)
    // This host gets fresh sheets that nothing else reads. The preview also launches no effects,
    // so start is never called here and no catalog or request collectors run.
    val host = remember(model) { RegisterHost(model, RoomListSheets(), model.scope) }
    val services = LocalAppServices.current
    val notice by services.realtime.shownNotice.collectAsStateWithLifecycle()
    CompositionLocalProvider(LocalOnSurface provides true) {
        Box(Modifier.fillMaxSize().background(Palette.surface)) {
            // A null folder id falls back to "all".
            RegisterPreview(host, folderId ?: "all", notice)
        }
    }
}

@Composable
fun RoomListPage(
    host: RegisterHost,
    notice: RealtimeNotice?,
    regular: Boolean,
    strip: @Composable () -> Unit,
) {
        val term by host.model.search.term.collectAsStateWithLifecycle()
        val mode = LocalListPaneMode.current
        // Search mode depends on RoomSearch.isSearch, while swipe below depends only on an empty
        // term.
        val searching = RoomSearch.isSearch(term)

        // A failed load with no rooms hides the compose buttons.
        val failed = catalogFailed(host.model)

        val chosen by host.model.selection.state.collectAsStateWithLifecycle()
        CompositionLocalProvider(LocalOnSurface provides true) {
            Box(Modifier.fillMaxSize().background(Palette.surface)) {
                Column(Modifier.fillMaxSize()) {
                    // The delegated state is copied into a local value so the null check can
                    // smart-cast it for RoomSelectionBar.
                    val selection = chosen
                    if (selection != null) {
                        RoomSelectionBar(host, selection)
                    } else {
                        RoomListHeader(host, strip)
                    }
                    ChatsList(
                        modifier = Modifier.weight(1f),
                        swipe = term.isEmpty() && host.sheets.sheet == null && chosen == null,
                    ) {
                        RefreshableBox(
                            onRefresh = host.model::refresh,
                            modifier = Modifier.fillMaxSize(),
                        ) {
                            if (searching) {
                                SearchContent(host, term, notice)
                            } else {
                                RegisterContent(host, notice, regular)
                            }
                        }
                    }
                }
                // The compose buttons are hidden in three cases: the catalog failed with no rooms,
                // the list is shown as a panel, or a selection is active.
                if (!failed && !mode.isPanel && chosen == null) {
                    ComposeButtons(host, Modifier.align(Alignment.BottomEnd).padding(Spacing.step4))
                }
            }
        }
    }

@Composable
private fun catalogFailed(model: RoomListModel): Boolean {
    val state by model.context.catalog.state.collectAsStateWithLifecycle()
    // Both conditions must hold. For example, a failed phase with 12 cached rooms returns false,
    // so the compose buttons stay visible. A failed phase with 0 rooms returns true.
    return state.phase is RoomCatalog.Phase.Failed && state.rooms.isEmpty()
}
