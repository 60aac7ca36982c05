package life.lifeos.feature.studio.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.feature.studio.model.QuickAction
import life.lifeos.feature.studio.model.StudioModel
import life.lifeos.feature.studio.model.quickRows
import life.lifeos.feature.studio.model.statusLine
import life.lifeos.feature.studio.ui.launch.LastLaunchSection
import life.lifeos.feature.studio.ui.library.LibraryActions
import life.lifeos.feature.studio.ui.library.LibraryCreate
import life.lifeos.feature.studio.ui.library.LibrarySection

/**
 * The studio's feature body: capability status, quick actions (the generation
 * rows on top, the scenario Brief/Post pair beneath), the last-launch card,
 * and the results library.
 */
@Composable
internal fun StudioContent(model: StudioModel) {
    val capability by model.capability.state.collectAsStateWithLifecycle()
    // Retry coroutines belong to this composition and are cancelled once StudioContent leaves it.
    val scope = rememberCoroutineScope()
    // Keyed on the model, so this runs again only when a different model instance is passed, not
    // on every recomposition.
    LaunchedEffect(model) { model.capability.ensureLoaded() }
    // No card is shown when statusLine yields null.
    statusLine(capability)?.let { line ->
        StatusCard(line = line, onRetry = { scope.launch { model.capability.load() } })
    }
    // Video first, then Image; the Brief/Post scenario pair stays below.
    val generation = quickRows(capability, listOf(QuickAction.Video, QuickAction.Image))
    val scenarios = quickRows(capability, listOf(QuickAction.Brief, QuickAction.Post))
    QuickActionsSection(
        generation = generation,
        scenarios = scenarios,
        onChoose = model::choose,
    )
    // A scenario failure surfaces as an inline error near the quick actions.
    model.scenarioFailure.collectAsStateWithLifecycle().value?.let { reason ->
        InlineStatus(text = reason, tone = InlineStatusTone.Error)
    }
    LastLaunchSection(launch = model.launch, onRelaunch = model::relaunch)
    // Fast-create targets the first enabled generation row.
    val create = generation
        .firstOrNull { it.enabled }
        ?.action
        ?.let { action -> LibraryCreate(title = action.title, icon = action.icon) { model.choose(action) } }
    // onCreate is null when no generation row is enabled, so the library then gets no fast-create
    // target.
    LibrarySection(
        feed = model.library,
        media = model.media,
        actions = LibraryActions(open = model::show, create = create),
    )
}
