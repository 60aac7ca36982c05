/*
 * Renders the mail threads pane: a search field bound to the pane's typed text, then an optional
 * saved-snapshot failure banner, an optional offline-search notice and the thread list, with a
 * compose button laid over the bottom end. Both notices read the same feed state and use the
 * list's retry action, so every retry path goes through one callback. Edits leave through
 * actions.type and come back in as pane.typed.
 */
package life.lifeos.feature.mail.list

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.designsystem.IconButtonKind
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.SearchBar
import life.lifeos.core.designsystem.SearchField
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.connection.ReloadOnRecovery
import life.lifeos.core.featurekit.sources.SnapshotNotice
import life.lifeos.core.featurekit.sources.SnapshotNoticeBanner
import life.lifeos.core.strings.StringKeys

@Composable
private fun SnapshotFailure(state: MailThreadFeed.State, retry: () -> Unit) {
    val failure = state.failure
    val savedAt = state.savedAt
    // The banner needs both a failure and a saved time; a failure with no savedAt shows nothing
    // here.
    if (failure != null && savedAt != null) {
        val notice = SnapshotNotice(
            failure = failure,
            savedAt = savedAt,
            refusal = LocalLocalizer.current.message(failure),
        )
        SnapshotNoticeBanner(
            notice = notice,
            testId = "mail-threads-notice",
            retry = retry,
            modifier = Modifier.padding(horizontal = Spacing.step3),
        )
    }
}

@Composable
private fun SavedResults(state: MailThreadFeed.State, retry: () -> Unit) {
    // Called before the early return, so it stays in composition whether or not results are saved;
    // it gets state.saved as its failed flag.
    ReloadOnRecovery(failed = state.saved, reload = retry)
    // When results are not saved, nothing else is drawn and the offline notice disappears.
    if (!state.saved) return
    InlineStatus(
        text = text(StringKeys.nativeMailSearchOffline),
        modifier = Modifier.fillMaxWidth()
            .padding(horizontal = Spacing.step3)
            .testTag("mail-search-offline"),
        tone = InlineStatusTone.Info,
    )
}

/** The threads pane: the searchbox sits above the thread list. */
@Composable
fun MailThreadsPane(pane: ThreadsPane, actions: ThreadsActions) {
    // The Box lets the compose button float over the column instead of taking a row in it.
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            SearchBar { fieldModifier ->
                SearchField(
                    placeholder = text(StringKeys.mailListSearch),
                    text = pane.typed,
                    onTextChange = actions.type,
                    testId = "mail-search",
                    modifier = fieldModifier,
                )
            }
            // Column order sets what users see: failure banner, then offline notice, then the
            // list.
            SnapshotFailure(pane.state, actions.list.retry)
            SavedResults(pane.state, actions.list.retry)
            MailListContent(
                state = pane.state,
                kind = pane.kind,
                selected = pane.selected,
                actions = actions.list,
            )
        }

        // Placed after the Column so it draws on top, pinned to the bottom-end corner.
        IconButton(
            icon = IconName.COMPOSE,
            label = text(StringKeys.mailComposeOpen),
            testId = "mail-compose-open",
            onClick = actions.compose,
            modifier = Modifier.align(Alignment.BottomEnd)
                .padding(Spacing.step4),
            kind = IconButtonKind.Filled,
        )
    }
}
