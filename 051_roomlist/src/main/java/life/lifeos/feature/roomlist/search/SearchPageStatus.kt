/*
 * Adds status rows (loading, error with retry, empty note, load more) to a lazy list of search
 * results. searchPageStatus serves cursor-paged sections and checks each row on its own, so more
 * than one row can appear at once. contactsStatus uses a single `when`, so it shows at most one
 * row. Both show errors through SearchRetry, and every row is wrapped in StatusRow for the same
 * inset. Item keys include the section name so rows from different sections never clash.
 */
package life.lifeos.feature.roomlist.search

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import life.lifeos.core.contracts.ContactSummary
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.message
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys

/** Section-scoped page status for one cursor-reachable feed: loading, retry, an empty note, and
 * the "load more" affordance, scoped to this section. */
@Suppress("LongMethod") // one branch per page-status state: loading vs error vs empty vs load-more
internal fun <Item> LazyListScope.searchPageStatus(
    state: FeedState<Item>,
    feed: SearchFeed<Item>,
    section: FeedSection,
) {
    // These checks are not exclusive: if a load is running with a cursor and no error, both the
    // loading row and the load-more row appear.
    if (state.loading) {
        item(key = "search-${section.name}-loading") {
            StatusRow { LoadingIndicator(label = text(StringKeys.searchSectionLoading)) }
        }
    }
    state.error?.let { error ->
        item(key = "search-${section.name}-error") {
            // The retry lambda is remembered on both state and feed, so each new state rebuilds
            // it. That way it checks the current cursor and items, not stale ones.
            SearchRetry(
                error = error,
                button = RetryButton(
                    title = text(StringKeys.searchPageRetry, mapOf("label" to text(section.label))),
                    testId = "search-retry-${section.name}",
                ),
                retry = remember(state, feed) {
                    {
                        // A failed follow-up page resumes paging; a failed first page starts over.
                        if (state.nextBefore != null && state.items.isNotEmpty()) {
                            feed.loadMore()
                        } else {
                            feed.retry()
                        }
                    }
                },
            )
        }
    }
    // The empty note appears only when the section is idle, has no error and has no items, so a
    // first page that is still loading never shows "empty".
    if (!state.loading && state.error == null && state.items.isEmpty()) {
        item(key = "search-${section.name}-empty") {
            StatusRow { SectionEmpty(message = text(StringKeys.searchSectionEmpty)) }
        }
    }
    // The load-more button is hidden while an error is shown, because the retry banner already
    // resumes paging. Its busy spinner follows loadingMore.
    if (state.nextBefore != null && state.error == null) {
        item(key = "search-${section.name}-more") {
            StatusRow {
                // Remembering `feed::loadMore` keyed on feed keeps the same click handler across
                // recompositions.
                LifeOSButton(
                    title = moreTitle(state, section),
                    testId = "search-more-${section.name}",
                    kind = ButtonKind.Secondary,
                    size = ButtonSize.Compact,
                    busy = state.loadingMore,
                    onClick = remember(feed) { feed::loadMore },
                )
            }
        }
    }
}

/** "Load more" copy scoped to the section; counted sections show the remaining count. */
@Composable
private fun moreTitle(state: FeedState<*>, section: FeedSection): String {
    val remaining = state.remaining
    return when {
        // A running page load takes priority over the count copy, so the title switches to
        // "loading" even in counted sections.
        state.loadingMore ->
            text(StringKeys.searchPageLoadingMore, mapOf("label" to text(section.label)))
        section.counted && remaining != null && remaining.count > 0 -> {
            // For example, count 40 gives "40" when exact and "40+" when not. The raw count is
            // also passed, separately from the display text.
            val shown = if (remaining.exact) remaining.count.toString() else "${remaining.count}+"
            text(
                StringKeys.nativeRoomListSearchMoreMessages,
                mapOf("count" to remaining.count, "shown" to shown),
            )
        }
        else -> text(StringKeys.searchPageMore, mapOf("label" to text(section.label)))
    }
}

/** People section status: loading, retry, or an empty note. */
internal fun LazyListScope.contactsStatus(
    state: FeedState<ContactSummary>,
    feed: SearchFeed<ContactSummary>,
) {
    // The error is copied to a local val so the `when` branch can smart-cast it to non-null.
    val error = state.error
    // Branches are checked in order, so loading hides an error and an error hides the empty note.
    when {
        state.loading -> item(key = "search-contacts-loading") {
            StatusRow { LoadingIndicator(label = text(StringKeys.searchContactsLoading)) }
        }
        // For contacts, retry always restarts the feed and never resumes paging.
        error != null -> item(key = "search-contacts-error") {
            SearchRetry(
                error = error,
                button = RetryButton(
                    title = text(StringKeys.searchContactsRetry),
                    testId = "search-contacts-retry",
                ),
                retry = remember(feed) { feed::retry },
            )
        }
        state.items.isEmpty() ->
            item(key = "search-contacts-empty") {
                StatusRow { SectionEmpty(message = text(StringKeys.searchContactsEmpty)) }
            }
    }
}

/** Error banner with a retry action, laid out as a status row. */
@Composable
private fun SearchRetry(error: ApiError, button: RetryButton, retry: () -> Unit) {
    StatusRow {
        // The banner's test id is the button id plus "-error", for example
        // "search-contacts-retry-error". The message comes from the localizer for this error.
        Banner(
            LocalLocalizer.current.message(error),
            "${button.testId}-error",
            tone = BannerTone.Error,
            action = BannerAction(button.title, button.testId, onClick = retry),
        )
    }
}

/** Full-width inset row for the load-more affordance, retry cards, and loading indicators. */
@Composable
internal fun StatusRow(content: @Composable () -> Unit) {
    // Every status row takes full width with step4 horizontal and step2 vertical padding.
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = Spacing.step4, vertical = Spacing.step2),
    ) { content() }
}
