package life.lifeos.feature.mail.list

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.LocalWindowWidthClass
import life.lifeos.core.navigation.MailComposeRoute
import life.lifeos.core.navigation.MailThreadRoute
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.feature.mail.MailServices
import life.lifeos.feature.mail.overview.MailOverviewState
import life.lifeos.feature.mail.source.MailFolders

private const val SEARCH_PAUSE_MILLIS = 400L

/**
 * The thread surface for the folder the reader chose: it owns the feed and closes it when it leaves
 * composition. It backs off keystrokes before querying, opens a thread in the primary pane, opens
 * the compose sheet on a regular-width window and a pushed screen otherwise, and marks the opened
 * thread only when it belongs to the feed's account.
 */
@Composable
fun MailThreads(
    services: MailServices,
    feed: MailThreadFeed,
    overview: MailOverviewState,
    choice: MailListChoice,
) {
    val accountId = feed.accountId
    val label = MailFolders.labelOf(choice.label, overview.labels)
    val word = SearchWord.of(choice.search.typed)
    val state by feed.state.collectAsStateWithLifecycle()

    // The feed is closed when a new feed replaces it, as well as when this surface leaves
    // composition.
    DisposableEffect(feed) {
        onDispose { feed.close() }
    }
    // Poll once for each feed.
    LaunchedEffect(feed) {
        feed.poll()
    }
    // Apply folder, search and filter without burning a request per keystroke.
    LaunchedEffect(feed, label, word, choice.filter) {
        // Each keystroke changes word and restarts this effect, which cancels the pending delay,
        // so only text held for 400 ms reaches start. With no word the query starts at once.
        if (word != null) delay(SEARCH_PAUSE_MILLIS)
        feed.start(choice.filter.threads(label, word))
    }
    // A folder the account lost must not strand the list; fall back to the inbox.
    LaunchedEffect(choice.label, overview.labels) {
        if (MailFolders.missing(choice.label, overview.labels)) {
            services.logger.warning("mail_folder_gone", mapOf("folder" to choice.label))
            choice.chooseLabel("INBOX")
        }
    }

    val scope = rememberCoroutineScope()
    val tall = LocalWindowWidthClass.current.isRegular
    val current = services.navigator?.primaryRoute as? MailThreadRoute
    // A primary route from another account leaves opened null, so a thread id from that account
    // never marks a row in this feed.
    val opened = current?.takeIf { it.accountId == accountId }?.threadId

    val kind = when {
        word != null -> ListKind.Search
        // Any applied filter turns the inbox into a plain folder listing.
        label == "INBOX" && choice.filter.appliedCount == 0 -> ListKind.Inbox
        else -> ListKind.Folder
    }

    val onOpen = remember(services, accountId) {
        { id: String ->
            services.navigator?.open(MailThreadRoute(accountId, id), RoutePresentation.Primary)
            Unit
        }
    }
    // The job runs in this composition's scope, so it is cancelled when the surface leaves.
    val onMore = remember(scope, feed) { { scope.launch { feed.more() }; Unit } }
    val onRetry = remember(scope, feed) { { scope.launch { feed.retry() }; Unit } }
    val onSearch = remember(choice) {
        { text: String -> choice.search.typed = text }
    }
    // tall is a key because the presentation is read inside the lambda; without it a resized
    // window would keep the old sheet-or-push choice.
    val onCompose = remember(services, accountId, tall) {
        {
            services.navigator?.open(
                MailComposeRoute(accountId),
                if (tall) RoutePresentation.Sheet else RoutePresentation.Push,
            )
            Unit
        }
    }

    MailThreadsPane(
        pane = ThreadsPane(
            state = state,
            kind = kind,
            selected = opened,
            typed = choice.search.typed,
        ),
        actions = ThreadsActions(
            list = ListActions(open = onOpen, more = onMore, retry = onRetry),
            type = onSearch,
            compose = onCompose,
        ),
    )
}
