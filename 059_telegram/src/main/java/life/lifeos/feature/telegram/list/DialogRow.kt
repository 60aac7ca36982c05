package life.lifeos.feature.telegram.list

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.time.Instant
import kotlinx.coroutines.flow.StateFlow
import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.rowMotion
import life.lifeos.core.featurekit.avatarOf
import life.lifeos.core.telegram.TelegramChatMute
import life.lifeos.core.telegram.TelegramLiveActivity
import life.lifeos.core.telegram.TelegramPreviews
import life.lifeos.core.telegram.telegramRowLine

/** The live-feed state one visible row reads, grouped so every row takes it as a single
 *  parameter and a row carries just its [ShownDialog]. */
@Composable
fun rememberRowFeeds(
    activity: StateFlow<TelegramLiveActivity>,
    previews: StateFlow<TelegramPreviews>,
    mutesNow: StateFlow<Instant>,
): RowFeeds {
    val live = activity.collectAsStateWithLifecycle()
    val texts = previews.collectAsStateWithLifecycle()
    val now = mutesNow.collectAsStateWithLifecycle()
    // Keyed on the State holders, not their values, so a feed tick reuses the same RowFeeds; each
    // row reads `.value` inside its own derivedStateOf.
    return remember(live, texts, now) { RowFeeds(live, texts, now) }
}

/** One peer row: the dialog presentation joined to the live-feed slices and the mute clock.
 *  Each state read goes through [remember] keyed to the row's parameters; the line/online/muted
 *  values are their own `derivedStateOf`s so only the row whose value actually changed recomposes. */
@Composable
fun DialogRow(
    shown: ShownDialog,
    feeds: RowFeeds,
    actions: ListActions,
) {
    val dialog = shown.dialog
    val localizer = LocalLocalizer.current
    // Reading the feed State `.value` inside derivedStateOf swaps line, dot, and mute on each
    // model tick without rebuilding the item; unchanged values skip recomposition.
    val line by remember(dialog, localizer) { derivedStateOf { telegramRowLine(localizer, dialog, feeds.activity.value.typists(dialog.peer).firstOrNull(), feeds.previews.value) } }
    val online by remember(dialog) { derivedStateOf { feeds.activity.value.online(dialog) } }
    // Reads mutesNow, so a timed mute lapses on a clock tick even when the dialog is unchanged.
    val muted by remember(dialog) { derivedStateOf { TelegramChatMute.of(dialog).isMuted(feeds.mutesNow.value) } }
    // Null when the screen has no selection host. With nothing checked, a pick starts selection at
    // this peer; otherwise it toggles the peer. Keyed on shown so a changed checked state gets a
    // fresh lambda.
    val select = actions.selection?.let { host -> remember(shown, host, dialog) { { if (shown.checked == null) host.selection.start(dialog.peer) else host.selection.toggle(dialog.peer) } } }
    val data = RowData(dialog, line, shown.avatar, online, shown.selected, muted)
    val open = remember(actions, dialog) { { actions.openChat(dialog) } }
    TelegramMenuRow(data, RowHooks(open, actions.run, select, shown.checked))
}

/** One dialog item of the list: the row of [dialog] with its avatar, highlighted while it is the
 *  [selectedPeer], checked while a selection ([chosen]) is active. */
@Composable
internal fun LazyItemScope.DialogItem(
    dialog: TelegramDialog,
    model: TelegramListModel,
    selectedPeer: String?,
    chosen: Set<String>?,
    feeds: RowFeeds,
    actions: ListActions,
) {
    val avatar = remember(model, dialog) { model.account.avatarOf(dialog) }
    val shown = ShownDialog(dialog, avatar, dialog.peer == selectedPeer, chosen?.let { dialog.peer in it })
    Box(rowMotion()) {
        DialogRow(shown, feeds, actions)
    }
}
