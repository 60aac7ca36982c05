/*
 * Builds the chat list screen. It tracks which chat sources are shown and which place is picked,
 * then renders the chosen source's list column inside a chats frame that lends the source strip
 * and a swipe between neighbouring places. ChatsRoot collects the shown set and the pick as state.
 * LendChatsFrame turns them into swipe moves and previews, provided through LocalChatsFrame. A
 * swipe calls selection.go on a neighbour, which changes the pick, recomposes the root and swaps
 * the column.
 */
package life.lifeos.core.shell.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.movableContentOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.designsystem.FolderSwipeMoves
import life.lifeos.core.designsystem.rememberFolderSwipeState
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.LocalListPaneMode
import life.lifeos.core.featurekit.drag.LocalChatDrag
import life.lifeos.core.featurekit.sources.ChatPlace
import life.lifeos.core.featurekit.sources.ChatPlaces
import life.lifeos.core.featurekit.sources.ChatSourceSelection
import life.lifeos.core.featurekit.sources.LentPlaces
import life.lifeos.core.featurekit.sources.LocalChatsFrame
import life.lifeos.core.featurekit.sources.ShownSources
import life.lifeos.core.featurekit.sources.SourceStrip
import life.lifeos.core.featurekit.sources.rememberChatsFrame

/** Корень списка чатов: полоса источников, скобка журнала и колонка выбранного источника. */
@Composable
fun ChatsRoot(services: AppServices) {
    val contributions = services.contributions
    val selection = services.sourceSelection
    // Recomputed only when the contributions object changes, so the watch flow below is not
    // rebuilt on every recomposition.
    val sources = remember(contributions) { contributions.chatSources }
    // Starts from ShownSources.now, so the first composition already has the current shown set
    // before the flow emits.
    val shown by remember(sources) { ShownSources.watch(sources) }
        .collectAsStateWithLifecycle(initialValue = ShownSources.now(sources))
    val pick by selection.pick.collectAsStateWithLifecycle()
    // Re-runs each time the shown set changes, letting the selection settle its pick against it.
    LaunchedEffect(shown) { selection.settle(shown) }
    // If no source matches the column for the pick, the root draws nothing.
    val source = contributions.chatSource(ShownSources.columnOf(shown, pick)) ?: return
    // Movable content, remembered per services, lets the strip keep its state when the frame
    // composes it elsewhere.
    val strip = remember(services) { movableContentOf { SourceStrip(services) } }
    val places = RootPlaces(shown, pick, selection) { place ->
        contributions.chatSource(place.source)?.PlacePreview(place)
    }
    Box(Modifier.fillMaxSize()) {
        LendChatsFrame(places, strip) {
            // Keying by source id drops the old column's state when the pick moves to another
            // source.
            key(source.id) { source.ListColumn() }
        }
        VoiceMiniInList(services)
    }
}

/** Одалживает скобку журнала ядру, свайп меняет место источника. */
@Composable
fun LendChatsFrame(places: RootPlaces, strip: @Composable () -> Unit, content: @Composable () -> Unit) {
    val swipe = rememberFolderSwipeState()
    val chatDrag = LocalChatDrag.current
    // Свайп выключен, пока чат тянут или пока есть рейка.
    val enabled = chatDrag?.held == null && !LocalListPaneMode.current.hasRail
    // Steps -1 and 1 give the places on either side of the pick; null means no place on that side.
    val previous = ChatPlaces.neighbour(places.shown, places.pick, -1)
    val next = ChatPlaces.neighbour(places.shown, places.pick, 1)
    val selection = places.selection
    val moves = remember(previous, next, enabled, selection) {
        // Null moves when disabled, so the frame gets no swipe targets.
        if (enabled) placeMoves(previous, next, selection) else null
    }
    // Превью соседнего места для шага свайпа.
    val neighbour: @Composable (Int) -> Unit = { step ->
        ChatPlaces.neighbour(places.shown, places.pick, step)?.let { places.preview(it) }
    }
    CompositionLocalProvider(
        LocalChatsFrame provides rememberChatsFrame(strip, swipe, LentPlaces(moves, neighbour)),
        content = content,
    )
}

/** Куда свайп уносит выбор; null гасит край. */
fun placeMoves(
    previous: ChatPlace?,
    next: ChatPlace?,
    selection: ChatSourceSelection,
): FolderSwipeMoves = FolderSwipeMoves(
    previous != null,
    next != null,
    { step -> (if (step > 0) next else previous)?.let(selection::go) },
)
