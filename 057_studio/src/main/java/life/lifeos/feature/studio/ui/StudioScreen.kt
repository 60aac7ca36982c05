package life.lifeos.feature.studio.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.artifacts.VideoFeed
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.LayoutMetrics
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.LocalOnSurface
import life.lifeos.core.designsystem.LocalSheetKind
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RowSkeletons
import life.lifeos.core.designsystem.SheetKind
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.readableColumn
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.SectionRoot
import life.lifeos.core.featurekit.ListPaneMode
import life.lifeos.core.featurekit.LocalListPaneMode
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.connection.OfflineNotice
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.navigation.Route
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.alerts.isConnectionFailure
import life.lifeos.feature.studio.StudioServices
import life.lifeos.feature.studio.model.StudioModel
import life.lifeos.feature.studio.ui.form.GenerationPane
import life.lifeos.feature.studio.ui.form.GenerationSheet
import life.lifeos.feature.studio.ui.library.WorkSheet

private const val STUDIO_ROLE = "studio"

private const val LOADING_ROWS = 4

/**
 * The library screen: builds the route-scoped [StudioModel] from [services] and shows [StudioPage].
 */
@Composable
fun StudioScreen(
    route: Route,
    services: StudioServices,
) {
    // Keyed on both the route and STUDIO_ROLE, so this route gets its own StudioModel and keeps it
    // across recomposition.
    val model = rememberRouteModel(route, STUDIO_ROLE) { StudioModel(services) }
    StudioPage(model)
}

@Composable
fun StudioPage(model: StudioModel) {
    // Keyed on the model, so open() runs once per model instance, not on every recomposition.
    LaunchedEffect(model) { model.open() }
    // Remembered here rather than in StudioMain, so the library's scroll position survives phase
    // changes and a modal takeover that drops the Column and later restores it.
    val scroll = rememberScrollState()
    val form by model.form.collectAsStateWithLifecycle()
    // In a modal sheet host the open form replaces the library outright.
    val takeover = LocalSheetKind.current == SheetKind.Modal
    // Outside a modal host this stays null, so the form is shown as GenerationSheet over the
    // library instead.
    val pane = form.takeIf { takeover }
    if (pane != null) {
        GenerationPane(pane, model::dismissForm)
    } else {
        Column(
            modifier = Modifier.fillMaxSize().background(Palette.surface),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The library is drawn on the page surface.
            CompositionLocalProvider(LocalOnSurface provides true) {
                StudioMain(model, scroll, takeover)
            }
            // The generate form and the selected work open over the library; only the model's callbacks
            // close them.
            form?.let { GenerationSheet(it, model::dismissForm) }
            // Collected only while the library is shown, so a selected work has no sheet during a
            // modal takeover.
            val work by model.selected.collectAsStateWithLifecycle()
            work?.let { WorkSheet(it, model) }
        }
    }
}

/**
 * The library: the title header above, the media feed below; the feed's viewport holds the scrolling page
 * column with the loading, failed or ready content.
 */
@Composable
private fun ColumnScope.StudioMain(
    model: StudioModel,
    scroll: ScrollState,
    modal: Boolean,
) {
    val phase by model.phase.collectAsStateWithLifecycle()
    SectionRoot(
        title = text(StringKeys.nativeStudioPageTitle),
        subtitle = text(StringKeys.studioPageSubtitle),
    )
    // The feed's column takes the space left under the header.
    val fill = Modifier.weight(1f)
    VideoFeed(model.media) { viewport ->
        Column(
            modifier = fill.then(viewport).verticalScroll(scroll).then(pageFrame(modal)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Binding the phase to a local lets the Failed branch read current.error through a
            // smart cast.
            when (val current = phase) {
                StudioModel.Phase.Loading ->
                    RowSkeletons(
                        label = text(StringKeys.studioPageLoading),
                        modifier = Modifier.padding(top = Spacing.step4),
                        rows = LOADING_ROWS,
                    )
                is StudioModel.Phase.Failed -> OpenFailure(current.error, model)
                is StudioModel.Phase.Ready -> StudioContent(model)
            }
        }
    }
}

/**
 * The failed-open state: an offline notice for connection failures, otherwise an error Banner carrying a
 * retry. Both retry by opening the model again.
 */
@Composable
private fun OpenFailure(
    error: ApiError,
    model: StudioModel,
) {
    // Retries launch in this composition's scope, because Banner and OfflineNotice take plain
    // click callbacks.
    val scope = rememberCoroutineScope()
    if (error.isConnectionFailure()) {
        OfflineNotice("studio-open-offline", retry = { scope.launch { model.open() } })
        // A connection failure shows only the offline notice, never the error Banner as well.
        return
    }
    val localizer = LocalLocalizer.current
    Banner(
        text = text(StringKeys.nativeStudioPageFailed, mapOf("error" to localizer.message(error))),
        testId = "studio-open-error",
        tone = BannerTone.Error,
        action = BannerAction(
            title = text(StringKeys.commonRetry),
            testId = "studio-retry",
            icon = IconName.REFRESH,
            onClick = { scope.launch { model.open() } },
        ).beside(),
    )
}

/**
 * The page column's frame: in a modal host, side and bottom padding only; otherwise a readable column
 * bounded by the list pane mode, padded on every side.
 */
@Composable
private fun pageFrame(modal: Boolean): Modifier = if (modal) {
    // No top padding and no width cap apply in a modal host.
    Modifier.padding(start = Spacing.step2, end = Spacing.step2, bottom = Spacing.step5)
} else {
    Modifier
        .readableColumn(columnWidth(LocalListPaneMode.current))
        .padding(start = Spacing.step4, top = Spacing.step2, end = Spacing.step4, bottom = Spacing.step4)
}

/**
 * Exhaustive over ListPaneMode, so adding a mode fails to compile until it is given a width.
 */
private fun columnWidth(mode: ListPaneMode): Dp = when (mode) {
    ListPaneMode.Phone -> LayoutMetrics.contentMaxWidth
    ListPaneMode.Panel -> Metrics.studioColumnWidth
    ListPaneMode.PanelWithRail -> Metrics.studioColumnWidthWide
}
