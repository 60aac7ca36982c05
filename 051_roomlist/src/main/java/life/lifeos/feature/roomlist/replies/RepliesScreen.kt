/*
 * Renders the reply feed as a lazy list driven by a ReplyFeed model. RepliesScreen obtains the
 * feed from a route-scoped model holder, starts it, and hands it to RepliesPage. RepliesPage
 * collects the feed's state, and replyRows turns that state into exactly one of four layouts:
 * loading skeleton, error page, empty page, or reply rows. The reply rows may be followed by an
 * error banner or by a paging row. The paging row asks the feed for more replies, so scrolling to
 * the end of the list loads the next page.
 */
package life.lifeos.feature.roomlist.replies

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RowSkeleton
import life.lifeos.core.designsystem.RowSkeletons
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.ScreenHeader
import life.lifeos.core.featurekit.connection.OfflineNotice
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.navigation.RepliesRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.alerts.isConnectionFailure
import life.lifeos.feature.roomlist.AppRoomListContext

/** Room-list segment showing the reply feed. */
@Composable
fun RepliesScreen() {
    val services = LocalAppServices.current
    // The model is remembered per RepliesRoute and the "replies" role. The create lambda builds it
    // with a room-list context and a feature scope named "replies", and ReplyFeed::close is passed
    // to the holder as the disposer.
    val feed =
        rememberRouteModel(
            route = RepliesRoute,
            role = "replies",
            close = ReplyFeed::close,
            create = {
                ReplyFeed(
                    context = AppRoomListContext(services),
                    scope = services.featureScope("replies"),
                )
            },
        )
    // The effect is keyed on the feed instance, so start runs once per instance and runs again
    // only if the holder returns a different feed.
    LaunchedEffect(feed) { feed.start() }
    RepliesPage(feed = feed)
}

@Composable
internal fun RepliesPage(feed: ReplyFeed) {
    // Lifecycle-aware collection stops observing state while the screen is below the started
    // state.
    val state by feed.state.collectAsStateWithLifecycle()
    Column(modifier = Modifier.fillMaxSize().background(Palette.canvas)) {
        ScreenHeader(text(StringKeys.nativeRoomListRepliesTitle))
        LazyColumn(modifier = Modifier.fillMaxSize().testTag("reply-feed")) {
            replyRows(feed = feed, state = state)
        }
    }
}

private fun LazyListScope.replyRows(
    state: ReplyFeed.State,
    feed: ReplyFeed,
) {
    val error = state.error
    // Branch order decides precedence. Loading wins even when items are already loaded, and the
    // full error page appears only when nothing is loaded. For example, an error with 3 loaded
    // items falls through to else and shows the 3 rows followed by a warning banner.
    when {
        state.loading ->
            item(key = "replies-skeleton") {
                RowSkeletons(text(StringKeys.messengerRowSkeletonLoading))
            }
        error != null && state.items.isEmpty() ->
            item(key = "replies-error") {
                // Connection failures get the offline notice; any other error gets the generic
                // failure page. Both retry through the same feed method.
                if (error.isConnectionFailure()) {
                    OfflineNotice(testId = "reply-feed-offline", retry = feed::retry)
                } else {
                    EmptyState(
                        icon = IconName.ALERT,
                        title = text(StringKeys.messengerRoomRegisterListFailedTitle),
                        testId = "reply-feed-refresh",
                        message = text(StringKeys.nativeRoomListErrorHint),
                        actionTitle = text(StringKeys.messengerRoomRegisterRetry),
                        onAction = feed::retry,
                        actionIcon = IconName.REFRESH,
                    )
                }
            }
        state.items.isEmpty() ->
            item(key = "replies-empty") {
                EmptyState(
                    icon = IconName.REPLY,
                    title = text(StringKeys.nativeRoomListRepliesEmptyTitle),
                    testId = "replies-empty",
                )
            }
        else -> {
            // Keys come from the message id, so ids must be unique within items, because
            // LazyColumn rejects duplicate keys.
            items(state.items, key = { "reply-${it.message.id}" }) { item ->
                ReplyFeedRow(item = item, onOpen = { feed.open(item) })
            }
            if (error != null) {
                item(key = "replies-notice") {
                    val message = LocalLocalizer.current.message(error)
                    ReplyRetry(message = message, retry = feed::retry)
                }
            }
            // The paging row needs a cursor and no error. After a failed page load, automatic
            // paging stops until a retry clears the error.
            if (state.nextBefore != null && error == null) {
                item(key = "replies-paging") { ReplyPaging(feed = feed, loaded = state.items.size) }
            }
        }
    }
}

@Composable
private fun ReplyRetry(
    message: String,
    retry: () -> Unit,
) {
    Banner(
        text = message,
        testId = "reply-feed-error",
        modifier = Modifier.padding(horizontal = Spacing.step4, vertical = Spacing.step1),
        tone = BannerTone.Warning,
        action =
            BannerAction(
                title = text(StringKeys.commonRetry),
                testId = "reply-feed-error-action",
                onClick = retry,
            ),
    )
}

@Composable
fun ReplyPaging(
    feed: ReplyFeed,
    loaded: Int,
) {
    // LazyColumn composes this row only when it comes near the viewport. Because the effect is
    // keyed on the loaded count, each page that grows the list (for example from 20 to 40 rows)
    // reruns it. It then requests the next page while the row is still visible.
    LaunchedEffect(loaded) { feed.loadMore() }
    // The label gives the skeleton row an accessible description for screen readers.
    val pagingLabel = text(StringKeys.messengerRowSkeletonLoading)
    Box(
        modifier =
            Modifier.testTag("reply-feed-paging").semantics {
                contentDescription = pagingLabel
            },
    ) {
        RowSkeleton()
    }
}
