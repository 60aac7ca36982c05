package life.lifeos.feature.artifactviewer

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlin.math.roundToInt
import kotlinx.coroutines.launch
import life.lifeos.core.artifacts.ArtifactFullScreen
import life.lifeos.core.artifacts.ArtifactPresenter
import life.lifeos.core.artifacts.ArtifactViewing
import life.lifeos.core.artifacts.MediaGallery
import life.lifeos.core.designsystem.LifeOSColors
import life.lifeos.core.designsystem.LocalDarkTheme
import life.lifeos.core.designsystem.LocalLifeOSColors
import life.lifeos.core.designsystem.Motion
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.exports.SavedReach
import life.lifeos.core.featurekit.exports.savedReach
import life.lifeos.core.featurekit.exports.saveToSaved
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.SavedExportRequest

/**
 * The native full-screen media viewer. Pages horizontally across the gallery's
 * media, drags down to dismiss (see [DismissibleBox]) and takes keyboard paging.
 *
 * The top and bottom bars live in `MediaBars.kt`, the arrows and paging keys in
 * `MediaPaging.kt`.
 */
@Composable
fun MediaViewer(fullScreen: ArtifactFullScreen, gallery: MediaGallery, services: AppServices) {
    val artifacts = services.artifacts.services
    // Only a new fullScreen value builds a fresh model. A changed gallery or artifacts alone keeps
    // the existing one, and with it the expansion already done.
    val model = remember(fullScreen) {
        MediaViewerModel(gallery = gallery, viewing = fullScreen.viewing, services = artifacts)
    }
    // The count lambda reads model.items.size on each use, so items added by expansion become
    // reachable without recreating the pager state.
    val pager = rememberPagerState(initialPage = model.startIndex) { model.items.size }
    val scope = rememberCoroutineScope()
    val focusRequester = remember { FocusRequester() }
    val message = rememberMediaMessageLine(model, pager.currentPage, services)

    // Take focus so the paging keys reach the viewer.
    LaunchedEffect(Unit) { focusRequester.requestFocus() }

    // Grow the gallery around the current item; follow the item if its index
    // moved, and toast when growing failed.
    LaunchedEffect(model) {
        // The current item's id is passed as a lambda rather than a value, so it is read when
        // expansion needs it and reflects whatever page is showing then. A Moved result with a
        // null index leaves the pager where it is, and it scrolls only when the index actually
        // differs.
        when (val grow = model.expand({ model.items.getOrNull(pager.currentPage)?.id })) {
            is GalleryExpansion.Moved -> {
                grow.index?.let { if (it != pager.currentPage) pager.scrollToPage(it) }
            }
            GalleryExpansion.Failed ->
                services.toasts.show(
                    services.localizer.text(StringKeys.nativeMediaViewerExpandFailed),
                    ToastCenter.Kind.Error,
                )
            GalleryExpansion.Unchanged -> Unit
        }
    }
    // A zoom belongs to one page — never carry it onto the next.
    LaunchedEffect(pager.currentPage) { model.zoomed = false }

    // The viewer always uses the dark tokens, whatever the app's theme is.
    CompositionLocalProvider(
        LocalLifeOSColors provides LifeOSColors.dark, LocalDarkTheme provides true,
    ) {
        Box(
            Modifier
                .fillMaxSize()
                .focusRequester(focusRequester)
                .focusable()
                .mediaPagingKeys(pager, scope),
        ) {
            MediaStage(model = model, pager = pager, line = message, services = services)
        }
    }
}

/** The paging stage + chrome, under the viewer's forced dark tokens. */
@Composable
private fun MediaStage(
    model: MediaViewerModel,
    pager: androidx.compose.foundation.pager.PagerState,
    line: MediaMessageLine,
    services: AppServices,
) {
    val presenter = services.artifacts.services.presenter
    // The overflow-menu actions the top bar forwards to.
    val menu = rememberMediaMenu(presenter, services)
    // Only the pager moves with the dismiss drag. The chrome box below is drawn on top and stays
    // in place.
    DismissibleBox(model, presenter::closeFullScreen) {
        HorizontalPager(
            state = pager,
            modifier = Modifier.fillMaxSize(),
            userScrollEnabled = !model.zoomed,
            key = { page -> model.items.getOrNull(page)?.id ?: page },
        ) { page ->
            MediaPage(model.viewingAt(page), page == pager.currentPage, model, services)
        }
    }
    Box(Modifier.fillMaxSize()) {
        AnimatedVisibility(
            visible = !model.chromeHidden,
            modifier = Modifier.align(Alignment.TopCenter),
            enter = fadeIn(Motion.ease()),
            exit = fadeOut(Motion.ease()),
        ) { MediaTopBar(model, pager.currentPage, line, menu) }
        MediaArrows(pager, !model.chromeHidden)
        AnimatedVisibility(
            visible = !model.chromeHidden,
            modifier = Modifier.align(Alignment.BottomCenter),
            enter = fadeIn(Motion.ease()),
            exit = fadeOut(Motion.ease()),
        ) { MediaBottomBar(model, pager.currentPage, line, services) }
    }
}

/**
 * The top bar's overflow menu. "Save to saved" is offered only while the saved
 * reach allows exports.
 */
@Composable
private fun rememberMediaMenu(presenter: ArtifactPresenter, services: AppServices): MediaMenu {
    // Remembered per services so the reach flow isn't rebuilt on every recomposition.
    val flow = remember(services) { services.savedReach() }
    // The reach is SavedReach.None until the flow first emits.
    val saved by flow.collectAsStateWithLifecycle(SavedReach.None)
    // Keyed on saved so the save lambda always hands saveToSaved the latest reach.
    return remember(presenter, saved) {
        val toSaved: (ArtifactViewing) -> Unit = { viewing ->
            services.saveToSaved(
                SavedExportRequest(artifactIds = listOf(viewing.artifact.id)),
                saved,
            )
        }
        // Passes null instead of a save action whenever the reach disallows exports.
        MediaMenu(presenter, if (saved.exports) toSaved else null)
    }
}

/**
 * The current item's originating message interpreted into the overlay's line,
 * looked up in its room's timeline. Without a message id, or while the message
 * isn't loaded, the line is built from no message.
 */
@Composable
private fun rememberMediaMessageLine(
    model: MediaViewerModel,
    page: Int,
    services: AppServices,
): MediaMessageLine {
    val opened = model.viewingAt(page)
    val backendId = opened.messageId
    // Keyed to the room id so the timeline stream is only re-fetched when the room changes.
    val backendView = remember(opened.roomId) {
        services.timelines.timeline(opened.roomId).state
    }
    val state by backendView.collectAsStateWithLifecycle()
    val format = rememberTimeFormat()
    // Null when the item has no message id or the message isn't among the loaded messages.
    val backendMessage = backendId?.let { messageId ->
        state?.messages?.firstOrNull { it.id == messageId }
    }
    // The line is rebuilt only when the message or the time format changes.
    return remember(backendMessage, format) { MediaMessageLine.of(backendMessage, format) }
}

/**
 * The drag-to-dismiss gesture. Keeps the vertical offset in an [Animatable],
 * fades the backdrop through [SwipeDismiss], and is disabled while zoomed.
 */
@Composable
private fun DismissibleBox(
    model: MediaViewerModel,
    onDismiss: () -> Unit,
    content: @Composable () -> Unit,
) {
    val drag = remember { Animatable(0f) }
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current.density
    // The backdrop dims as the frame is dragged away.
    BoxWithConstraints(Modifier.fillMaxSize()) {
        val height = constraints.maxHeight.toFloat()
        Box(
            Modifier.fillMaxSize().background(Palette.mediaBackdrop.copy(alpha = SwipeDismiss.backgroundAlpha(drag.value, height))),
        )
        // Each delta is applied in a coroutine, since the draggable callback itself can't suspend.
        val draggable = rememberDraggableState { delta -> scope.launch { drag.dragBy(delta) } }
        Box(
            Modifier
                .fillMaxSize()
                .offset { IntOffset(0, drag.value.roundToInt()) }
                .draggable(
                    state = draggable,
                    orientation = Orientation.Vertical,
                    enabled = !model.zoomed,
                    onDragStopped = { velocity ->
                        drag.dragStopped(
                            viewportHeightPx = height,
                            density = density,
                            velocity = velocity,
                            onCommit = onDismiss,
                        )
                    },
                ),
        ) { content() }
    }
}

/** Moves the swiped frame by one drag [delta] in px. */
private suspend fun Animatable<Float, AnimationVector1D>.dragBy(delta: Float) = snapTo(value + delta)

/**
 * On release: [SwipeDismiss] decides from the offset, the [viewportHeightPx] and the [velocity]
 * (px/s, turned into dp/s by [density]); a dismiss runs [onCommit], anything else springs back.
 */
private suspend fun Animatable<Float, AnimationVector1D>.dragStopped(
    viewportHeightPx: Float,
    density: Float,
    velocity: Float,
    onCommit: () -> Unit,
) {
    if (SwipeDismiss.dismisses(value, viewportHeightPx, velocity / density)) onCommit() else animateTo(0f)
}
