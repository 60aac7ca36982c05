package life.lifeos.feature.mail.list

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.HoldsTop
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LoadsAhead
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RowSkeletons
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.rowMotion
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.connection.OfflineNotice
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.sources.SnapshotNotice
import life.lifeos.core.featurekit.sources.SnapshotNoticeBanner
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.alerts.isConnectionFailure

/**
 * The mail list's content as a pure function of [MailThreadFeed.State]:
 * loading skeletons, a calm [OfflineNotice] for a connectivity-class failure
 * or [MailFailedState] for any other failure, the per-folder/search empty
 * states, and the thread rows in a [LazyColumn] with a footer.
 */
@Composable
fun MailListContent(
    state: MailThreadFeed.State,
    kind: ListKind,
    selected: String?,
    actions: ListActions,
    modifier: Modifier = Modifier,
) {
    when (val phase = state.phase) {
        MailThreadFeed.Phase.Loading ->
            if (state.restoring) {
                // Restoring: the remembered list is about to reveal, so no
                // skeletons flash.
                Box(modifier.fillMaxSize())
            } else {
                RowSkeletons(text(StringKeys.mailListLoadingMore), modifier = modifier)
            }
        is MailThreadFeed.Phase.Failed ->
            if (phase.error.isConnectionFailure) {
                // A connectivity-class failure shows the calm offline notice,
                // not the generic retry card.
                OfflineNotice(
                    testId = "mail-list-offline",
                    retry = actions.retry,
                    modifier = modifier.padding(Spacing.step4),
                )
            } else {
                // Whether the retry action is shown is left to mayOfferRetry.
                MailFailedState(
                    title = text(StringKeys.mailListFailed),
                    offerRetry = phase.error.mayOfferRetry,
                    retry = actions.retry,
                    modifier = modifier,
                )
            }
        MailThreadFeed.Phase.Ready ->
            if (state.threads.isEmpty()) {
                // An empty Ready list has no footer and no paging, even if a next cursor exists.
                EmptyList(kind, modifier)
            } else {
                Threads(state, selected, actions, modifier)
            }
    }
}

@Composable
private fun EmptyList(
    kind: ListKind,
    modifier: Modifier,
) {
    // Exhaustive over ListKind, so a new kind must pick its empty title here.
    val title = when (kind) {
        ListKind.Inbox -> StringKeys.mailListEmpty
        ListKind.Folder -> StringKeys.nativeMailListEmptyFolder
        ListKind.Search -> StringKeys.mailListEmptySearch
    }
    EmptyState(
        icon = if (kind == ListKind.Search) IconName.SEARCH else IconName.INBOX,
        title = text(title),
        testId = "mail-empty",
        modifier = modifier,
    )
}

@Composable
private fun Threads(
    state: MailThreadFeed.State,
    selected: String?,
    actions: ListActions,
    modifier: Modifier,
) {
    // Scroll state lives only while Threads is composed; a switch to Loading, Failed or an empty
    // list starts it again at the top.
    val list = rememberLazyListState()
    // Keep the row under the viewport's top in place when the thread list
    // changes.
    list.HoldsTop(state.threads)
    // Paging ahead is linked only while a next cursor exists and no failure is set, so after a
    // failed page the footer banner's retry is what asks again.
    list.LoadsAhead(
        key = state.nextCursor,
        enabled = state.nextCursor != null && state.failure == null,
        load = { actions.more() },
    )
    LazyColumn(
        modifier = modifier.fillMaxSize().testTag("mail-threads"),
        state = list,
    ) {
        items(
            items = state.threads,
            key = { it.id },
            // One shared content type for every row keeps the slot pool
            // shape-homogeneous.
            contentType = { "mail-thread" },
        ) { thread ->
            MailRow(
                thread = thread,
                selected = thread.id == selected,
                onOpen = { actions.open(thread.id) },
                modifier = rowMotion(),
            )
        }
        // The footer item is always present and renders nothing when there is neither progress nor
        // a visible failure.
        item(key = "footer", contentType = "mail-footer") {
            Footer(state, actions)
        }
    }
}

@Composable
private fun Footer(
    state: MailThreadFeed.State,
    actions: ListActions,
) {
    // Inline load-more progress, or a calm failure banner inside the list;
    // the failure is hidden while saved data is shown.
    val calmFailure = state.failure?.takeIf { state.savedAt == null }
    when {
        // Load-more progress wins over a failure when both are set.
        state.loadingMore ->
            LifeOSText(
                text = text(StringKeys.mailListLoadingMore),
                style = TextStyle.Label,
                color = Palette.inkMuted,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(Spacing.step4)
                    .testTag("mail-threads-footer"),
            )
        calmFailure != null -> {
            // With a cursor left, retry asks for that next page and keeps the rows already shown;
            // without one, the failure came from the list itself, so the whole list is retried.
            val retryLoadMore =
                if (state.nextCursor != null) actions.more else actions.retry
            val localizer = LocalLocalizer.current
            SnapshotNoticeBanner(
                notice = SnapshotNotice(
                    failure = calmFailure,
                    savedAt = null, // no snapshot to age
                    refusal = localizer.message(calmFailure),
                ),
                testId = "mail-threads-footer",
                retry = retryLoadMore,
                modifier = Modifier.padding(Spacing.step3),
            )
        }
    }
}
