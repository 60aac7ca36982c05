package life.lifeos.core.shell.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isAltPressed
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.featurekit.sources.ShownSources
import life.lifeos.core.featurekit.sources.SourceEntries
import life.lifeos.core.featurekit.sources.SourceEntry
import life.lifeos.core.shell.ShellComposition
import life.lifeos.core.shell.navigation.ShellLayout

/**
 * A section counts as open when sectionRoot finds a root for the current snapshot in the menu.
 */
private fun ShellComposition.railSectionOpen(): Boolean =
    ShellLayout.sectionRoot(navigator.snapshot, registrar.menu) != null

/**
 * Rail shortcuts: `Ctrl+N` selects shown source N (entries without a folder); `active()` must be true;
 * Alt excluded; a handled key is consumed.
 */
@Composable
fun Modifier.railShortcuts(composition: ShellComposition, active: () -> Boolean): Modifier {
    val services = composition.services
    val contributions = services.contributions
    val sources = remember(contributions) { services.contributions.chatSources }
    // Seeding with ShownSources.now means the first frame uses the current sources, not an empty
    // list.
    val shown by remember(sources) { ShownSources.watch(sources) }.collectAsStateWithLifecycle(
        initialValue = ShownSources.now(sources),
    )
    // Entries inside a folder are dropped here, so byDigit sees only folder-less entries.
    val entries = SourceEntries.of(shown).filter { it.folder == null }
    val select = remember(composition) { composition::selectSourceEntry }
    return railShortcuts(entries, active, select)
}

/** Key handling over a fixed entry list, gate and select callback. */
fun Modifier.railShortcuts(
    entries: List<SourceEntry>,
    active: () -> Boolean,
    onSelect: (SourceEntry) -> Unit,
): Modifier = onPreviewKeyEvent { event ->
    // Preview phase: handled before focused children; consumed only when a source is selected.
    val target = if (
        active() &&
        event.type == KeyEventType.KeyDown &&
        event.isCtrlPressed &&
        !event.isAltPressed
    ) {
        // Ctrl+1 to Ctrl+9 give 1 to 9. Ctrl+0, other keys, or a digit with no entry give null and
        // leave the key unhandled.
        digit(event)?.let { index -> SourceEntries.byDigit(entries, index) }
    } else {
        null
    }
    if (target != null) onSelect(target)
    // True consumes the event so focused children never see a handled Ctrl+digit. False passes it
    // on.
    target != null
}

private fun digit(event: KeyEvent): Int? = when (event.key) {
    Key.One -> 1
    Key.Two -> 2
    Key.Three -> 3
    Key.Four -> 4
    Key.Five -> 5
    Key.Six -> 6
    Key.Seven -> 7
    Key.Eight -> 8
    Key.Nine -> 9
    else -> null
}

/** Selects the entry's source and, when a rail section is open, returns the navigator to its root. */
fun ShellComposition.selectSourceEntry(entry: SourceEntry) {
    services.sourceSelection.select(entry.source, entry.folder, entry.account)
    // Returning to root happens only while a rail section is open. Otherwise only the selection
    // changes.
    if (railSectionOpen()) {
        navigator.backToRoot()
    }
}
