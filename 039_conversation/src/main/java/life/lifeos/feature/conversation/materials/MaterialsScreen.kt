/*
 * Shows materials either for one room or as a library, with both entry points sharing one body.
 * The body gets a route-scoped MaterialsModel, looks up the room title from the rooms stream, and
 * starts loading through MaterialRequest. It then lays out a header above a refreshable list.
 * MaterialsList collects the model's query, filter and state flows, builds sections, and packs
 * them with callbacks into view and action objects. Loading starts from LaunchedEffect, from
 * pull-to-refresh, and from coroutines launched for retry, share and load-more.
 */
package life.lifeos.feature.conversation.materials

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.LocalOnSurface
import life.lifeos.core.designsystem.LocalSheetKind
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RefreshableBox
import life.lifeos.core.designsystem.SheetKind
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.ScreenHeader
import life.lifeos.core.featurekit.SectionRoot
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.navigation.MaterialsRoute
import life.lifeos.core.navigation.RoomMaterialsRoute
import life.lifeos.core.navigation.Route
import life.lifeos.core.strings.StringKeys

@Composable
fun MaterialsScreen(route: RoomMaterialsRoute) {
    MaterialsBody(route = route, roomId = route.roomId)
}

@Composable
fun MaterialLibraryScreen() {
    MaterialsBody(route = MaterialsRoute, roomId = null)
}

@Composable
private fun MaterialsBody(
    route: Route,
    roomId: String?,
) {
    val services = LocalAppServices.current
    val model =
        rememberRouteModel(route = route, role = "materials") {
            MaterialsModel(roomId, services)
        }
    val coroutineScope = rememberCoroutineScope()
    val rooms by services.rooms.rooms.collectAsStateWithLifecycle()
    // The title is null when roomId is null (the library entry point) or when no room in the
    // current list has that id, so the header shows no subtitle.
    val title = roomId?.let { requested -> rooms.firstOrNull { it.id == requested }?.title }
    MaterialRequest(model)
    // When shown as a modal sheet, the column only fills its width and the list box below takes
    // its weight without filling it. This lets the sheet wrap its content instead of stretching to
    // full height.
    val sheet = LocalSheetKind.current == SheetKind.Modal
    // Library mode is treated as sitting on a surface, which matches the surface background chosen
    // below; room mode uses the canvas colour.
    CompositionLocalProvider(
        LocalOnSurface provides model.isLibrary,
    ) {
        Column(
            Modifier
                .then(
                    if (sheet) {
                        Modifier.fillMaxWidth()
                    } else {
                        Modifier.fillMaxSize()
                    },
                ).background(if (model.isLibrary) Palette.surface else Palette.canvas),
        ) {
            if (model.isLibrary) {
                SectionRoot(
                    text(StringKeys.conversationRoomScreensMaterials),
                    subtitle = text(StringKeys.nativeMaterialsLibrarySubtitle),
                )
            } else {
                ScreenHeader(
                    text(StringKeys.nativeMaterialsRoomTitle),
                    subtitle = title,
                )
            }
            // Pull-to-refresh hands load to RefreshableBox directly, while the retry path below
            // launches the same load in this composition's coroutine scope.
            RefreshableBox(
                onRefresh = model::load,
                modifier =
                    Modifier
                        .weight(1f, fill = !sheet)
                        .fillMaxWidth(),
            ) {
                MaterialsList(
                    model = model,
                    onRetry = { coroutineScope.launch { model.load() } },
                )
            }
        }
    }
}

@Composable
private fun MaterialRequest(model: MaterialsModel) {
    val query by model.query.collectAsStateWithLifecycle()
    val filter by model.filter.collectAsStateWithLifecycle()
    // In library mode query and filter are effect keys, so each search or filter change cancels
    // the running load and starts a new one. In room mode the effect is keyed only on the model,
    // so it loads once per model instance.
    if (model.isLibrary) {
        LaunchedEffect(model, query, filter) { model.load() }
    } else {
        LaunchedEffect(model) { model.load() }
    }
}

@Composable
private fun MaterialsList(
    model: MaterialsModel,
    onRetry: () -> Unit,
) {
    val query by model.query.collectAsStateWithLifecycle()
    val filter by model.filter.collectAsStateWithLifecycle()
    val state by model.state.collectAsStateWithLifecycle()
    val localizer = LocalLocalizer.current
    val timeFormat = rememberTimeFormat()
    val materials = state.materials
    val locale = localizer.locale
    // The sections are rebuilt only when one of these keys changes. Because timeFormat.now is read
    // at compute time, relative times stay fixed until materials, filter, query, locale or the
    // format change.
    val sections =
        remember(materials, filter, query, locale, timeFormat) {
            model.sections(timeFormat.now)
        }
    val coroutineScope = rememberCoroutineScope()
    val viewState =
        MaterialsView(
            state = state,
            selection = MaterialSelection(filter, query),
            sections = sections,
            library = model.isLibrary,
        )
    // Open and message run synchronously, while share is launched in a coroutine tied to this
    // composition.
    val fileActions =
        MaterialFileActions(
            open = { model.open(it) },
            message = model::showMessage,
            share = { material -> coroutineScope.launch { model.share(material) } },
        )
    // Passes the assembled view and callbacks to the MaterialsList overload that takes view,
    // actions and files. Load-more runs in the composition's scope, so leaving the screen cancels
    // it.
    MaterialsList(
        view = viewState,
        actions =
            MaterialsListActions(
                search = model::search,
                select = model::select,
                retry = onRetry,
                more = { coroutineScope.launch { model.loadMore() } },
            ),
        files = fileActions,
    )
}
