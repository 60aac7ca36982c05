package life.lifeos.core.featurekit.sources

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.designsystem.CaptionStop
import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.designsystem.HapticOnChange
import life.lifeos.core.designsystem.SourceChipStrip
import life.lifeos.core.designsystem.SourceStripSpec
import life.lifeos.core.designsystem.StripAction
import life.lifeos.core.designsystem.TabBarItem
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.strings.StringKeys

/**
 * Test tag of the add action.
 */
private const val STRIP_ADD = "folder-tab-add"

/**
 * The connector strip: one chip per shown source, above the chat feed.
 *
 * It watches the connection state ([ShownSources.watch]) so chips follow sources as they
 * connect or empty. Tapping a chip opens that source at that chip's account.
 */
@Composable
fun SourceStrip(services: AppServices, modifier: Modifier = Modifier) {
    val contributions = services.contributions
    val sources = remember(contributions) { contributions.chatSources }
    // Remembering the flow per `sources` keeps collection running across recompositions. Seeding
    // it with `now` makes the first frame show the current chips instead of waiting for the first
    // emission.
    val shown by remember(sources) { ShownSources.watch(sources) }
        .collectAsStateWithLifecycle(initialValue = ShownSources.now(sources))
    val pick by services.sourceSelection.pick.collectAsStateWithLifecycle()
    SourceStripContent(shown, pick, services.sourceSelection, modifier)
}

/**
 * The hoisted shell. Takes the sources' state and the selection's pick as **values** so the
 * strip can be driven in isolation.
 */
@Composable
fun SourceStripContent(
    shown: List<ShownSource>,
    pick: SourcePick,
    selection: ChatSourceSelection,
    modifier: Modifier = Modifier,
) {
    val entries = SourceEntries.sourcesOf(shown)

    // Menu items per chip tag; `SourceMenus` decides them.
    val menus = entries.associate { it.tag to SourceMenus.of(shown, pick, it) }

    // Sources that can still be connected; the add action only shows while there are any.
    val choices = shown.filter { it.state.connectHint != null }

    var addSheet by remember { mutableStateOf(false) }
    val addLabel = text(StringKeys.messengerConnectorsAdd)
    val action = StripAction(addLabel, STRIP_ADD) { addSheet = true }
    // A null action hides the add button, so it appears only while `choices` is non-empty.
    val add = if (choices.isNotEmpty()) action else null

    val items = entries.map { entry ->
        TabBarItem(
            id = entry.tag,
            title = entry.label.shown(),
            testId = entry.chipTestId,
            badge = entry.badge,
            hasMenu = menus[entry.tag].orEmpty().isNotEmpty(),
            glyph = entry.glyph,
        )
    }

    val description = text(StringKeys.messengerConnectorsLabel)
    // Fires a selection haptic each time the pick changes.
    HapticOnChange(Haptic.Selection, pick)

    val spec = SourceStripSpec(
        items = items,
        stops = captionStops(shown, pick, entries),
        add = add,
    )

    // Keyed on everything the lambda reads, so a tap after the sources change resolves against the
    // current lists, not a stale capture.
    val onSelect: (String) -> Unit = remember(entries, shown, selection) {
        { tag ->
            val entry = entries.firstOrNull { it.tag == tag }
            open(entry, shown, selection)
        }
    }

    // The drawer's swipe state, when the strip sits inside a chats frame.
    val swipe = LocalChatsFrame.current?.swipe

    SourceChipStrip(
        spec = spec,
        onSelect = onSelect,
        swipe = swipe,
        modifier = modifier.semantics { contentDescription = description },
        menu = { tag, dismiss ->
            val entry = entries.firstOrNull { it.tag == tag }
            val current = shown.firstOrNull { it.id == entry?.source }?.source
            if (current != null) {
                // Uses the same per-tag map as `hasMenu`, so a chip's menu shows exactly the items
                // its menu flag was based on.
                val menuItems = menus[tag].orEmpty()
                SourceMenuItems(items = menuItems, source = current, dismiss = dismiss)
            }
        },
    )

    if (addSheet) {
        ConnectorChooser(
            choices = choices,
            onDismiss = { addSheet = false },
        )
    }
}

/**
 * The captions around the pick, resolved to text and keyed by distance. Positions are into
 * [entries] — the drawn set; a caption whose place has no drawn chip is dropped.
 */
@Composable
private fun captionStops(
    shown: List<ShownSource>,
    pick: SourcePick,
    entries: List<SourceEntry>,
): Map<Int, CaptionStop<String>> =
    PlaceCaptions.around(shown, pick).mapNotNull { (distance, caption) ->
        val chip = SourceEntries.chipOf(entries, caption.place) ?: return@mapNotNull null
        // A caption with no label still keeps its stop, with empty text.
        distance to CaptionStop(chip.tag, caption.label?.shown().orEmpty(), caption.dots, caption.index)
    }.toMap()

/**
 * An unknown tag, or a tag whose source is no longer shown, opens nothing and leaves the selection
 * untouched.
 */
private fun open(entry: SourceEntry?, shown: List<ShownSource>, selection: ChatSourceSelection) {
    val source = shown.firstOrNull { it.id == entry?.source } ?: return
    selection.open(source, entry?.account)
}

/**
 * Drops the leading "source-" if present, so a tag "source-mail" gives "folder-tab-connector-mail"
 * and any other tag is appended whole.
 */
private val SourceEntry.chipTestId: String
    get() = "folder-tab-connector-" + tag.removePrefix("source-")

/**
 * A shown row's label — a catalog key, or a name the connection supplied. A name is data,
 * not a translation, so it is shown as is.
 */
@Composable
fun SourceLabel.shown(): String =
    when (this) {
        is SourceLabel.Key -> text(key)
        is SourceLabel.Named -> text
    }
