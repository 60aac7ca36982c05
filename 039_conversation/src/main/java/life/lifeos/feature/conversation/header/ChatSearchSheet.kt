/*
 * Shows a bottom sheet that searches a room's messages as the user types, pages through the hits
 * and opens the one that is tapped. The sheet keeps the query, a retry counter and a count of
 * extra pages as Compose state, and one LaunchedEffect keyed on all three calls advance, which
 * drives ChatSearch and writes the resulting SearchPhase back for SearchBody to render. Each
 * change to those keys cancels the running step, so a new keystroke drops a pending debounce or
 * fetch. Retry, load-more and open flow back up through SearchActions, and open closes the sheet
 * before it navigates.
 */
package life.lifeos.feature.conversation.header

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay
import life.lifeos.core.contracts.MessageSearchHitMessage
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.InfoNote
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LoadingState
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.PressableRow
import life.lifeos.core.designsystem.SearchField
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.SheetStyle
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.connection.OfflineNotice
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.format.ServerDate
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.alerts.isConnectionFailure
import life.lifeos.feature.conversation.model.ConversationModel

/**
 * Pause after the last keystroke before the first page is fetched; a keystroke during this wait
 * cancels the effect, so only the settled query reaches the network.
 */
private val DEBOUNCE = 300.milliseconds

// Lines of a hit's excerpt shown before it is cut off.
private const val EXCERPT_LINES = 3

/** The message-search sheet.
 *
 *  Tapping a hit opens its thread when it lives in one, otherwise it jumps to it in place. */
@Composable
fun ChatSearchSheet(model: ConversationModel) {
    // Survives recreation and is always stored already passed through SearchQuery.capped, so the
    // field never holds more than that allows.
    var query by rememberSaveable { mutableStateOf("") }

    // Bumping it re-keys the search effect below, so the same query still re-runs.
    var attempt by rememberSaveable { mutableIntStateOf(0) }

    // Pages requested beyond the first; reset whenever the query or the attempt changes.
    var pages by remember(query, attempt) { mutableIntStateOf(0) }

    // Not saveable, so after recreation it starts Idle and the effect, with pages back at 0,
    // fetches the first page again for the restored query.
    var phase by remember { mutableStateOf<SearchPhase>(SearchPhase.Idle) }

    // Rebuilt only when the model changes.
    val search = remember(model) {
        // The lambda forwards the query text and the before cursor, with this room's id, to
        // searchMessages, so ChatSearch can ask for both first and later pages.
        ChatSearch(
            model.roomId,
            { text, before -> model.api.searchMessages(text, model.roomId, before) },
            model.services.logger,
        )
    }

    // Keyed on the query, the attempt and the page count, so each change cancels the running step and starts the next.
    LaunchedEffect(query, attempt, pages) { phase = advance(search, SearchStep(phase, query, pages)) { phase = it } }

    // Dismissing only clears showsSearch; the running effect is cancelled when the sheet leaves
    // composition.
    LifeOSSheet(
        onDismiss = { model.showsSearch.value = false },
        style = SheetStyle(expanded = true),
        head = SheetHead(text(StringKeys.nativeConversationSearch)),
    ) {
        SearchField(
            placeholder = text(StringKeys.searchBarPlaceholder),
            text = query,
            onTextChange = { query = SearchQuery.capped(it) },
            testId = "chat-search-input",
            modifier = Modifier.padding(start = Spacing.step4, end = Spacing.step4, bottom = Spacing.step2),
        )

        // The hint appears only for a non-blank query whose normalized form is not searchable, so
        // an empty field shows no hint.
        if (query.isNotBlank() && !SearchQuery.searchable(SearchQuery.normalized(query))) {
            InfoNote(
                text = text(StringKeys.peopleNoticeMinChars),
                modifier = Modifier.padding(horizontal = Spacing.step4).testTag("chat-search-hint"),
            )
        }

        // The trailing lambda is the open action; retry and more only bump the keys that restart
        // the search effect.
        SearchBody(
            phase,
            model.services.localizer,
            SearchActions(retry = { attempt++ }, more = { pages++ }) { open(model, it) },
        )
    }
}

@Composable
private fun SearchBody(phase: SearchPhase, localizer: Localizer, actions: SearchActions) {
    when (phase) {
        // Nothing is drawn before the first step finishes.
        SearchPhase.Idle -> Unit
        SearchPhase.Searching -> LoadingState(text(StringKeys.searchPageSearching))
        is SearchPhase.Failed -> {
            // Connection failures get the offline notice; every other error shows its localized
            // message with a retry button, and both routes retry through the same attempt bump.
            if (isConnectionFailure(phase.error)) {
                OfflineNotice(retry = actions.retry, testId = "chat-search-offline")
            } else {
                EmptyState(
                    icon = IconName.ALERT,
                    title = localizer.message(phase.error),
                    testId = "chat-search-retry",
                    actionTitle = text(StringKeys.searchPageRetry, mapOf("label" to text(StringKeys.searchMessagesLabel))),
                    onAction = actions.retry,
                )
            }
        }
        is SearchPhase.Found -> {
            // A finished search with no hits shows the empty state rather than an empty list.
            if (phase.hits.isEmpty()) EmptyState(
                icon = IconName.SEARCH,
                title = text(StringKeys.searchPageEmpty),
                testId = "chat-search-empty",
            )
            else SearchHits(phase, localizer, actions)
        }
    }
}

@Composable
private fun SearchHits(found: SearchPhase.Found, localizer: Localizer, actions: SearchActions) {
    val label = text(StringKeys.searchResultsLabel)
    LazyColumn(
        modifier = Modifier.fillMaxWidth().semantics { contentDescription = label },
        contentPadding = PaddingValues(vertical = Spacing.step2),
    ) {
        // Hits are keyed by message id, and LazyColumn requires keys to be unique, so ids must not
        // repeat across appended pages.
        items(found.hits, key = { it.message.id }) { hit -> SearchHitRow(hit.message, actions.open) }
        // The load-more row exists only while the last page returned a next cursor.
        if (found.next != null) item("more") { MoreHits(found, localizer, actions.more) }
    }
}

/** One result: the author, when it was sent, and the excerpt. */
@Composable
private fun SearchHitRow(message: MessageSearchHitMessage, onOpen: (MessageSearchHitMessage) -> Unit) {
    val format = rememberTimeFormat()

    PressableRow(onClick = { onOpen(message) }, testId = "chat-search-result") {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = Spacing.step4, vertical = Spacing.step2),
            verticalArrangement = Arrangement.spacedBy(Spacing.step1),
        ) {
            // The author name takes the remaining width and ellipsizes, so the timestamp keeps its
            // full size.
            Row(horizontalArrangement = Arrangement.spacedBy(Spacing.step2), verticalAlignment = Alignment.CenterVertically) {
                LifeOSText(
                    text = if (message.author.isSelf) text(StringKeys.searchAuthorSelf) else message.author.displayName,
                    style = TextStyle.LabelXl,
                    color = Palette.ink,
                    modifier = Modifier.weight(1f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // When createdAt cannot be parsed, the row simply omits the time instead of
                // showing a placeholder.
                val stamp = ServerDate.parse(message.createdAt)
                if (stamp != null) LifeOSText(format.listStamp(stamp), TextStyle.Label, color = Palette.inkMuted)
            }

            LifeOSText(
                text = message.excerpt,
                style = TextStyle.BodyL,
                color = Palette.inkSecondary,
                maxLines = EXCERPT_LINES,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

@Composable
private fun MoreHits(found: SearchPhase.Found, localizer: Localizer, more: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = Spacing.step4, vertical = Spacing.step2),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
    ) {
        val moreFailure = found.moreFailure
        // An error from the last load-more attempt is shown above the button, which tapping again
        // retries.
        if (moreFailure != null) InlineStatus(text = localizer.message(moreFailure), tone = InlineStatusTone.Error)

        // While a page is loading, the button is disabled and busy, so one tap yields at most one
        // pending page request.
        LifeOSButton(
            title = text(
                if (found.loadingMore) StringKeys.searchPageLoadingMore else StringKeys.searchPageMore,
                mapOf("label" to text(StringKeys.searchMessagesLabel)),
            ),
            testId = "chat-search-more",
            kind = ButtonKind.Secondary,
            enabled = !found.loadingMore,
            busy = found.loadingMore,
            fullWidth = true,
            onClick = more,
        )
    }
}

/** Run one search step, returning the state it leaves behind.
 *
 *  With pages loaded this appends the next one, showing the loading state while it runs. Otherwise a
 *  searchable query is debounced and shown as searching before the first page is fetched; any other
 *  query goes straight to the search without waiting. */
private suspend fun advance(
    search: ChatSearch,
    step: SearchStep,
    show: (SearchPhase) -> Unit,
): SearchPhase {
    (step.current as? SearchPhase.Found)?.let { found ->
        if (step.pages > 0) {
            // Existing hits stay visible while the next page loads, and any previous load-more
            // error is cleared for the new attempt.
            show(found.copy(loadingMore = true, moreFailure = null))
            // The phase returned by more replaces the shown one, and the effect assigns it to
            // phase.
            return search.more(found)
        }
    }

    // For a searchable query, the Searching state appears only after the debounce, so earlier
    // results stay on screen while the user types. A non-searchable query, or pages > 0 when no
    // Found phase is showing, falls through here with no wait.
    if (SearchQuery.searchable(SearchQuery.normalized(step.query))) {
        delay(DEBOUNCE)
        show(SearchPhase.Searching)
    }

    // Handles both searchable and non-searchable queries; whatever ChatSearch.first returns
    // becomes the new phase.
    return search.first(step.query)
}

private fun open(model: ConversationModel, message: MessageSearchHitMessage) {
    // The sheet is closed before navigating, so it is gone whether the hit opens a thread or is
    // jumped to in place.
    model.showsSearch.value = false
    val root = message.threadRootId
    // A hit that is its own thread root, or has no root, is treated as a room message and jumped
    // to. Example: a hit with id A and threadRootId A calls jump(A).
    if (root != null && root != message.id) {
        // Opens the thread focused on the hit; if navigator is null, the safe call skips the push
        // and only the sheet closes.
        model.services.navigator?.push(ConversationRoute(roomId = model.roomId, focusMessageId = message.id, threadRootId = root))
    } else {
        model.jump(message.id)
    }
}
