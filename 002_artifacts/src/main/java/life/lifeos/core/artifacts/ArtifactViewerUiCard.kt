package life.lifeos.core.artifacts

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import kotlinx.coroutines.delay
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/** How long the slot waits for the viewer UI before it is told that it has waited. */
internal const val VIEWER_UI_WAIT_MS: Long = 5000

/**
 * Shows a `viewerUi` card behind a loading skeleton until a viewer UI or its JSON is available. The viewer UI
 * starts from the cache for this artifact and language; with [fetch] it is also refreshed in the background,
 * again each time the card asks for a refresh. Without `viewerUi` this is just the card.
 */
@Composable
fun ArtifactViewerUiSlot(
    origin: ArtifactViewing,
    services: ArtifactServices,
    fetch: Boolean,
    card: @Composable (shown: ArtifactViewing, refresh: () -> Unit) -> Unit,
) {
    if (origin.artifact.viewerUi != true) {
        // Without viewerUi the refresh callback does nothing.
        card(origin) { }
        return
    }
    val locale = LocalLocalizer.current.locale.rawValue
    val aid = origin.artifact.id
    // Starts from the cached viewer UI for this artifact and language.
    val slot = remember(aid, locale) {
        ViewerUiSlotState(services.viewerUis.cached(aid, locale))
    }
    // Resets to zero together with the slot when the artifact or language changes.
    var reload by remember(aid, locale) { mutableIntStateOf(0) }
    // Restores the viewer UI, using the loader for this artifact and language.
    LaunchedEffect(aid, locale) { slot.restore(fetch) { services.viewerUis.load(aid, locale) } }

    if (fetch) {
        val a = origin.artifact
        // Keyed on the whole artifact, not just its id, so any change to it refetches. Each bump
        // of reload restarts the refresh as well.
        LaunchedEffect(a, locale, reload) { slot.refreshed(services.viewerUis.refresh(origin.roomId, aid, locale)) }
        // Bound the wait for the viewer UI; restarts per artifact and language.
        LaunchedEffect(aid, locale) {
            // A change of artifact or language, or leaving composition, cancels this before 5000
            // ms, so waited is not called for that key.
            delay(VIEWER_UI_WAIT_MS)
            slot.waited()
        }
    }

    // The card shows the artifact as the loaded viewer UI presents it.
    val viewer = slot.viewer
    val shown =
        remember(origin, viewer) {
            origin.copy(
                artifact = ArtifactViewerUis.shown(origin.artifact, viewer),
                uiRevision = viewer?.uiRevision,
            )
        }
    val type = ArtifactType.of(origin.artifact)
    val density = LocalDensity.current
    // Skeleton while neither a viewer UI nor its JSON is available.
    val holdNothing = viewer == null && !slot.json
    // Heights are stored only while a viewer UI is drawn, so a card shown from JSON alone never
    // changes the height the skeleton uses.
    val drawn = viewer != null
    BoxWithConstraints(Modifier.animateContentSize()) {
        val width = maxWidth
        when {
            holdNothing ->
                // Height remembered for this type, width and font scale, else the type's standard height.
                StructuredCardSkeleton(
                    text(StringKeys.commonLoading),
                    services.cardHeights.height(type, width.value, density.fontScale)
                        ?: StructuredCardHeight.of(type),
                )
            else ->
                Box(
                    if (drawn) {
                        // Remembers the drawn card's height for this type, width and font scale.
                        Modifier.onSizeChanged { size ->
                            with(density) {
                                // size is in pixels. Converting to dp keeps it in the same unit as
                                // width, which is part of the key.
                                services.cardHeights.remember(type, width.value, fontScale, size.height.toDp().value)
                            }
                        }
                    } else {
                        Modifier
                    },
                ) {
                    // The card asks for a refresh by bumping the reload counter.
                    card(shown) { reload++ }
                }
        }
    }
}

/** Calls [reload] once a busy action finishes, that is when [busy] goes from non-null to null. */
@Composable
fun ReloadAfterAction(
    busy: String?,
    reload: () -> Unit,
) {
    var running by remember { mutableStateOf<String?>(null) }
    LaunchedEffect(busy) {
        // Only a step from non-null busy to null reloads. The first null does not, since running
        // starts null, and neither does a switch between two non-null values, since running then
        // mirrors the previous busy.
        if (running != null && busy == null) reload()
        running = busy
    }
}
