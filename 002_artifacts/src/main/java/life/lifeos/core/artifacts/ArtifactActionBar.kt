package life.lifeos.core.artifacts

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.artifacts.ArtifactAction.Download
import life.lifeos.core.artifacts.ArtifactAction.Maximize
import life.lifeos.core.artifacts.ArtifactAction.Pencil
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.IconButtonKind
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.ToolbarButton
import life.lifeos.core.designsystem.rememberClipboardCopy
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * The single composition that places an artifact's action row. It shapes the
 * declared action [set] for [place], prunes it by what the stored bytes allow
 * ([ArtifactPresenter.actionAvailability]) and by what the [target]'s handlers can
 * perform, and renders each surviving item as a button.
 *
 * The presenter comes from the artifact services; before one is available the bar
 * renders nothing. The hidden actions of the fitted row are reported to the
 * presenter. [place] picks which row of [set] to show — [ArtifactActionPlace.Footer]
 * is the panel's bottom bar; [ArtifactActionPlace.Row] is the shared body row.
 */
@Composable
public fun RowScope.ArtifactActionBar(
    set: ArtifactActionSet,
    target: ArtifactActionTarget,
    place: ArtifactActionPlace = ArtifactActionPlace.Row,
) {
    // This returns before any state is remembered, so nothing is composed until a presenter
    // exists.
    val presenter = artifactServices()?.presenter ?: return
    val artifact = target.origin.artifact
    val stage = LocalArtifactCardStage.current
    // Whether this artifact supports the annotate pencil.
    val annotatable = ArtifactNoteAvailability.supports(artifact)
    // The row is recomputed only when one of these keys changes. The artifact and its annotation
    // support both come from target.
    val row = remember(set, target, presenter, stage, place) {
        val isPanel = stage == ArtifactCardStage.Panel
        // handled = declared handlers + the pencil when the artifact supports it;
        // the pencil is marked unfit when neither the artifact nor a handler covers it.
        val handled = target.handlers.keys + if (annotatable) setOf(Pencil) else emptySet()
        // The pencil is unfit only when the artifact can't be annotated and no handler for it is
        // declared.
        val unavailable =
            if (!annotatable && !target.handlers.containsKey(Pencil)) setOf(Pencil) else emptySet()
        // copy replaces the presenter's own unfit set with the target's unfit actions plus the
        // pencil when nothing can perform it.
        val availability = presenter.actionAvailability(handled, ArtifactCode.copyable(artifact))
            .copy(unfit = target.unfit + unavailable)
        // In the open panel's body row an annotatable artifact gains the pencil even
        // when its provider didn't author one: splice it in before Maximize (the
        // existing affordances keep their relative order).
        val offered = set.itemsAt(place, !isPanel)
        // The pencil is spliced in only for a non-footer row of the open panel, when the artifact
        // is annotatable and the provider offered no pencil. For example, [Copy, Maximize,
        // Download] becomes [Copy, Download, Pencil, Maximize], so Maximize always ends up last.
        val shown = if (isPanel && place != ArtifactActionPlace.Footer && annotatable &&
            offered.none { it.action == Pencil }
        ) {
            offered.filterNot { it.action == Maximize } + ArtifactActionItem(Pencil) +
                offered.filter { it.action == Maximize }
        } else {
            offered
        }
        ArtifactActionRow.of(shown, availability).withoutMaximize(isPanel)
    }
    // Report the hidden actions to the presenter whenever they change.
    LaunchedEffect(row.hidden) { presenter.reportHidden(row.hidden) }

    // Ids of the artifacts the presenter is currently busy with.
    val busy by presenter.busy.collectAsStateWithLifecycle()
    val artifactId = artifact.id
    // The async action currently running from this row, reset when the artifact changes.
    val running = remember(artifactId) { mutableStateOf<ArtifactAction?>(null) }
    val busyScope = rememberCoroutineScope()
    val clipboardCopy = rememberClipboardCopy()
    val runner = remember(presenter, target, clipboardCopy) {
        ArtifactActionRunner(presenter, target, clipboardCopy)
    }

    // The index counts only items that survived pruning, so the lead footer button is the first
    // visible one.
    for ((i, item) in row.items.withIndex()) {
        val action = item.action
        // A spacer before Maximize takes the spare width, pushing it and the
        // buttons after it to the trailing edge.
        if (action == Maximize) Spacer(Modifier.weight(1f))
        // A button spins while its own action runs, while the target marks it busy,
        // or — for Download — while the presenter is busy with this artifact.
        val inFlight = running.value == action ||
            (action in target.busy) ||
            (running.value == null && action == Download && artifact.id in busy)
        // In the footer every button takes an equal weight slot; the first one leads.
        val footer = if (place == ArtifactActionPlace.Footer) {
            // Equal weights split the footer width evenly among the visible buttons.
            FooterButton(Modifier.weight(1f).padding(bottom = Spacing.step3), i == 0)
        } else {
            null
        }
        // The lambda captures the MutableState holder rather than its value, so each click reads
        // and writes the current running action. It is rebuilt whenever the runner or item
        // changes.
        val onClick = remember<() -> Unit>(runner, item, busyScope, running) {
            {
                if (!runner.isAsync(action)) {
                    // Synchronous actions run right on the click.
                    runner.runNow(action)
                } else {
                    busyScope.launch {
                        // The finally clears the spinner whether the action returns, throws or is
                        // cancelled. busyScope is cancelled when this bar leaves composition, so
                        // the finally also runs then.
                        running.value = action
                        try {
                            runner.run(action)
                        } finally {
                            running.value = null
                        }
                    }
                }
            }
        }
        ArtifactActionButton(item, artifact.name, inFlight, footer, onClick)
    }
}

/**
 * One button of the action row, rendered straight off the authored [item]: its
 * [ArtifactAction] resolves the icon/label/testId. A [footer] slot renders a full
 * [LifeOSButton] whose label carries the artifact name; a `captioned` item becomes a
 * [ToolbarButton]; anything else is a toolbar [IconButton], whose label reads
 * "Downloading…" while [busy].
 */
@Composable
private fun ArtifactActionButton(
    item: ArtifactActionItem,
    artifactName: String,
    busy: Boolean,
    footer: FooterButton?,
    onClick: () -> Unit,
) {
    val action = item.action
    when {
        // The footer label fills the artifact name into the action's label.
        footer != null -> LifeOSButton(
            title = text(action.labelKey, mapOf("name" to artifactName)),
            testId = action.testId,
            onClick = onClick,
            modifier = footer.modifier,
            kind = if (footer.lead) ButtonKind.Primary else ButtonKind.Secondary,
            size = ButtonSize.Compact,
            busy = busy,
            fullWidth = true,
        )
        item.captioned -> ToolbarButton(
            icon = action.icon,
            title = text(action.titleKey),
            testId = action.testId,
            onClick = onClick,
            busy = busy,
        )
        else -> IconButton(
            icon = action.icon,
            label = if (busy) {
                text(StringKeys.conversationArtifactsCardDownloading)
            } else {
                text(action.labelKey, mapOf("name" to artifactName))
            },
            testId = action.testId,
            onClick = onClick,
            kind = IconButtonKind.Toolbar,
            busy = busy,
        )
    }
}
