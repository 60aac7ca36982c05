/*
 * Renders a read-only snapshot of one chat place. The account's client opens a dialog feed for the
 * folder's resolved location, and the feed is recalled once. The feed's state and the client's
 * message previews then become row text, avatars and mute flags.
 */
package life.lifeos.feature.telegram.list

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.avatarOf
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.featurekit.sources.ChatPlace
import life.lifeos.core.telegram.TelegramChatMute
import life.lifeos.core.telegram.TelegramDialogPlace
import life.lifeos.core.telegram.TelegramDialogView
import life.lifeos.core.telegram.telegramRowLine

/**
 * Read-only chat list of one [place]. Plain rows built with the shared recipes ([telegramRowLine],
 * [TelegramChatMute], [avatarOf]), plus the archive summary row when the place is the All folder.
 * No header, tabs or editor; taps on rows and the archive row do nothing.
 */
@Composable
internal fun TelegramPlacePreview(services: AppServices, place: ChatPlace) {
    val account = place.account
    val client = remember(account) { services.telegram.accountOf(place.account) }
    val where = TelegramFolders.place(place.folder)
    // Keyed on client and location, so a change of account or folder builds a new feed, and the
    // LaunchedEffect below then recalls it again.
    val feed = remember(client, where) { client.screenDialogFeed(where) }
    LaunchedEffect(feed) { feed.recall() }
    val state by feed.state.collectAsStateWithLifecycle()
    val previews by client.previews.previews.collectAsStateWithLifecycle()
    val localizer = LocalLocalizer.current
    val format = rememberTimeFormat()
    // Only chats and, for the All folder, the archive summary.
    val rows = (state.view as? TelegramDialogView.Rows)?.dialogs.orEmpty()
    // The archive summary survives only for the All location with at least one archived chat; an
    // archive reporting chats = 0 yields null.
    val archive = state.list?.archive?.takeIf { where == TelegramDialogPlace.All && it.chats > 0 }
    Box(
        Modifier.fillMaxSize().background(Palette.surface).testTag("telegram-place-preview"),
        contentAlignment = Alignment.TopStart,
    ) {
        LazyColumn(Modifier.fillMaxSize()) {
            // Because rows is empty until the view is Rows, the archive row stays hidden until
            // chats arrive.
            if (archive != null && rows.isNotEmpty()) {
                item(key = "archive") { ArchiveRow(archive, onOpen = {}) }
            }
            // Rows are keyed by peer, which must be unique here since LazyColumn rejects duplicate
            // keys.
            items(rows, key = { it.peer }) { dialog ->
                val data = RowData(
                    dialog = dialog,
                    line = telegramRowLine(localizer, dialog, typing = null, previews = previews),
                    avatar = client.avatarOf(dialog),
                    online = false,
                    selected = false,
                    muted = TelegramChatMute.of(dialog).isMuted(format.now),
                )
                // Online and selected stay false, and the open tap is empty.
                TelegramRow(data = data, taps = RowTaps(open = {}))
            }
        }
    }
}
