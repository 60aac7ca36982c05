/*
 * Renders the body of the saved-message picker. SavedPickerList reads `view.found.asks` to tell
 * search mode from browsing the saved chat, and that flag picks the wording, the empty icon and
 * the failure source. SavedPickerList then shows a loading state, an empty state or SavedPicks.
 * SavedPicks draws a lazy column: an optional failure line, one checkbox row per pick that toggles
 * through the model, and a load-more button. iconOf maps each pick's media kind to its row icon.
 */
package life.lifeos.feature.telegramchat.savedpicker

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.contracts.TelegramMediaKind
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.LoadingState
import life.lifeos.core.designsystem.SelectionMarkKind
import life.lifeos.core.designsystem.SelectionRow
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.format.ServerDate
import life.lifeos.core.strings.StringKeys

/** Lists the picks: search results while searching, else the saved chat. */
@Composable
internal fun SavedPickerList(view: SavedPickerView, model: SavedPickerModel) {
    // In search mode only the search failure counts; otherwise any history failure is shown as one
    // fixed localized line, whatever its content.
    val searching = view.found.asks
    // One failure line, in each source's own wording.
    val failure = if (searching) view.found.failure else
        view.latest.failure?.let { text(StringKeys.telegramSavedHistoryFailed) }
    when {
        // Loading is checked first, so while it is true neither picks nor a failure line are
        // shown.
        view.loading -> LoadingState(text(if (searching) StringKeys.telegramChatSearchBusy else StringKeys.telegramSavedHistoryLoading))
        // With no picks but a failure, this branch is skipped and SavedPicks shows the failure
        // line on its own, plus load-more if `view.more` is set.
        view.picks.isEmpty() && failure == null -> EmptyState(
            icon = if (searching) IconName.SEARCH else IconName.BOOKMARK,
            title = text(if (searching) StringKeys.telegramChatSearchNothing else StringKeys.telegramSavedEmpty),
            testId = "saved-picker-empty",
        )
        else -> SavedPicks(view, failure, model)
    }
}

/** The picks with their selection, an optional failure line and the load-more button. */
@Composable
private fun SavedPicks(view: SavedPickerView, failure: String?, model: SavedPickerModel) {
    val loc = LocalLocalizer.current
    val formatter = rememberTimeFormat()
    LazyColumn(Modifier.fillMaxSize().testTag("saved-picker-items")) {
        if (failure != null) {
            // The fixed keys "problem" and "more" share one key space with the pick ids, and
            // LazyColumn rejects duplicate keys, so pick ids must be unique.
            item(key = "problem") { InlineStatus(failure, Modifier.padding(Spacing.step4).testTag("saved-picker-failed"), tone = InlineStatusTone.Error) }
        }
        // A row is checked when its id is in `view.selection`; when `sentAt` does not parse, the
        // row has no date subtitle.
        items(items = view.picks, key = { it.id }) { pick ->
            SelectionRow(
                title = pick.line(loc),
                selected = pick.id in view.selection,
                testId = "saved-picker-item",
                onClick = { model.toggle(pick) },
                subtitle = ServerDate.parse(pick.sentAt)?.let(formatter::dayTitle),
                icon = iconOf(pick.kind),
                mark = SelectionMarkKind.Checkbox,
            )
        }
        // The same search flag routes paging: search mode asks the search for more results,
        // otherwise older saved history is loaded.
        if (view.more) item(key = "more") {
            LifeOSButton(
                title = text(StringKeys.telegramSavedMore),
                testId = "saved-picker-more",
                onClick = { if (view.found.asks) model.search.more() else model.older() },
                modifier = Modifier.fillMaxWidth().padding(Spacing.step4),
                kind = ButtonKind.Secondary,
                busy = view.moreBusy,
                enabled = true,
            )
        }
    }
}

/**
 * A null kind, and any kind not listed here, falls back to the messages icon; for example a
 * Sticker gets IMAGE and a Contact gets PROFILE.
 */
internal fun iconOf(kind: TelegramMediaKind?): IconName = when (kind) {
    TelegramMediaKind.Photo, TelegramMediaKind.Sticker, TelegramMediaKind.Animation -> IconName.IMAGE
    TelegramMediaKind.Video, TelegramMediaKind.RoundVideo -> IconName.VIDEO
    TelegramMediaKind.Voice, TelegramMediaKind.Audio -> IconName.MICROPHONE
    TelegramMediaKind.Document -> IconName.DOCUMENT
    TelegramMediaKind.Location -> IconName.LOCATION
    TelegramMediaKind.Contact -> IconName.PROFILE
    else -> IconName.MESSAGES
}
