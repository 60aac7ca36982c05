/*
 * Shows a Telegram forum's topics for the peer and account named in the route, and lets managers
 * create and edit topics. The route's peer is parsed, the account's topic feed is built for it,
 * and the feed's state picks the view that TopicsBody draws. Management needs the server feature
 * for actions to be built, plus the feed's own canCreate and canManage flags for the buttons and
 * row menus to appear. Every completed topic command ends in feed.retry, so the list is refetched
 * after each change. The feed is told whether management is on, then started, and it is released
 * through TopicFeedDisposer when the screen leaves composition.
 */
package life.lifeos.feature.telegram.topics

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.contracts.ServerFeature
import life.lifeos.core.contracts.TelegramForumTopic
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.LocalToastCenter
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.rememberCanWrite
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.ScreenHeader
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.topicAvatar
import life.lifeos.core.featurekit.topicAvatarOf
import life.lifeos.core.featurekit.connection.OfflineNotice
import life.lifeos.core.featurekit.telegram.TopicActions
import life.lifeos.core.featurekit.telegram.TopicCommand
import life.lifeos.core.featurekit.telegram.dialogTitle
import life.lifeos.core.featurekit.telegram.offline
import life.lifeos.core.featurekit.telegram.rememberTopicManager
import life.lifeos.core.featurekit.telegram.TopicManagerDialogs
import life.lifeos.core.navigation.TelegramChatRoute
import life.lifeos.core.navigation.TelegramTopicsRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.TelegramPeer
import life.lifeos.core.telegram.TelegramReadFailure
import life.lifeos.core.telegram.TelegramTopicFeedState
import life.lifeos.core.telegram.TelegramTopicView
import life.lifeos.core.telegram.telegramText
import life.lifeos.feature.telegram.list.TelegramListLoading
import kotlinx.coroutines.launch

/**
 * The supergroup forum's topic list, one screen owning its loading, empty, failed and
 * results states.
 *
 * Opening a topic pushes a [TelegramChatRoute] scoped to it.
 *
 * "New topic" and a per-row menu appear only when the server delivers
 * [ServerFeature.TelegramForumTopicsManage] and the feed allows it; every other reader sees a
 * plain list.
 */
@Composable
fun TelegramTopicsScreen(route: TelegramTopicsRoute) {
    val services = LocalAppServices.current
    // A peer that is not an Account parses to null, so no feed or actions are built and the screen
    // shows a default TelegramTopicFeedState.
    val peer = TelegramPeer.parse(route.peer) as? TelegramPeer.Account
    val features by services.features.features.collectAsStateWithLifecycle()
    // Management is offered only when the server delivers the gated feature.
    val canManage = ServerFeature.TelegramForumTopicsManage in features
    // Kept per route, so the account and the feed below are rebuilt only when the route changes.
    val account = remember(route) { services.telegram.accountOf(route.accountId) }
    val feed = remember(route) { peer?.let { account.topicFeed(it) } }
    // This is a separate effect keyed on canManage, so toggling the feature updates the flag
    // without calling start again.
    LaunchedEffect(feed, canManage) { feed?.managing = canManage }
    // Starts each feed instance once; a new route gives a new feed, and the effect runs again for
    // it.
    LaunchedEffect(feed) { feed?.start() }
    // When the feed changes or the screen leaves composition, DisposableEffect runs the disposal
    // for the previous feed.
    DisposableEffect(feed) { TopicFeedDisposer(feed) }
    // With no feed, the screen shows a freshly built default state instead of collecting anything.
    val state = feed?.state?.collectAsStateWithLifecycle()?.value ?: TelegramTopicFeedState()
    val scope = rememberCoroutineScope()
    // The retry runs in the composition's scope, so it is cancelled when the screen leaves.
    val retry: () -> Unit = { scope.launch { feed?.retry() } }

    val localizer = LocalLocalizer.current
    // Actions exist only for a forum peer with management enabled.
    val actions = remember(peer, canManage, localizer) {
        // Gives null when management is off or the peer did not parse; otherwise the actions wrap
        // the account's manage handle for this peer.
        peer.takeIf { canManage }?.let { topics -> TopicActions(account.topicManage(topics), localizer) }
    }

    val toasts = LocalToastCenter.current
    // The toast text is read here during composition, because the completion callback below is not
    // composable.
    val deleted = text(StringKeys.telegramTopicsDeleted)
    val manager = rememberTopicManager(
        actions,
        // Confirm a deletion, then refetch the list after any change.
        { command, _ ->
            if (command == TopicCommand.Delete) {
                toasts?.show(deleted, ToastCenter.Kind.Success)
            }
            // Refetches after every command, deletes included, so created, renamed or removed
            // topics show up in the list.
            feed?.retry()
        },
    )

    // Kept per services and route so rows get a stable lambda; the topic's id is widened to Long
    // for the chat route.
    val open: (TelegramForumTopic) -> Unit = remember(services, route) {
        { topic: TelegramForumTopic ->
            services.navigator?.push(
                TelegramChatRoute(
                    peer = route.peer,
                    accountId = route.accountId,
                    topicId = topic.id.toLong(),
                ),
            )
        }
    }

    // This is null until the feed knows the dialog, and the header then falls back to the plain
    // "Topics" title.
    val chat = state.dialog?.let { localizer.dialogTitle(it) }
    Column(
        modifier = Modifier.fillMaxSize().background(Palette.canvas),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        ScreenHeader(
            title = chat ?: text(StringKeys.telegramTopicsTitle),
            // With a known forum name, the forum is the title and "Topics" the subtitle.
            subtitle = chat?.let { text(StringKeys.telegramTopicsTitle) },
            actions = {
                if (manager != null && state.canCreate) {
                    // Shown only with a manager and the feed's canCreate flag; it also stays
                    // disabled while rememberCanWrite is false.
                    IconButton(
                        icon = IconName.PLUS,
                        label = text(StringKeys.telegramTopicsNew),
                        testId = "telegram-topics-new",
                        onClick = manager::create,
                        enabled = rememberCanWrite(),
                    )
                }
            },
        )

        // A row menu is passed only when a manager exists and the feed reports canManage;
        // otherwise the rows have no menu.
        TopicsBody(
            view = state.view,
            avatar = account::topicAvatar,
            menu = manager?.takeIf { state.canManage }?.let { TopicRowMenu(it::pick) },
            retry = retry,
            open = open,
        )
    }

    // The management dialogs are composed only when a manager exists.
    manager?.let { TopicManagerDialogs(it) }
}

/**
 * Everything below the header: loading, failure, an empty forum and the topic list.
 */
@Composable
fun TopicsBody(
    view: TelegramTopicView,
    retry: () -> Unit,
    avatar: (TelegramForumTopic) -> AvatarContent = { topicAvatarOf(it) },
    menu: TopicRowMenu? = null,
    open: (TelegramForumTopic) -> Unit,
) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // Each TelegramTopicView case maps to exactly one body: spinner, failure, empty state or
        // list.
        when (view) {
            // Nothing of the forum is known yet, so a plain spinner rather than "no topics".
            TelegramTopicView.Opening -> TelegramListLoading(Modifier.align(Alignment.TopCenter))
            is TelegramTopicView.Failed -> TopicsFailed(view.failure, retry)
            TelegramTopicView.Empty -> EmptyState(
                icon = IconName.INBOX,
                title = text(StringKeys.telegramTopicsEmpty),
                testId = "telegram-topics-empty",
            )
            is TelegramTopicView.Topics -> {
                LazyColumn(
                    Modifier.fillMaxSize().testTag("telegram-topics-list"),
                ) {
                    // Keying items by id lets each row keep its state when a refetch reorders or
                    // removes topics.
                    items(
                        view.topics,
                        // Keyed on the topic's id.
                        key = { it.id },
                    ) { topic ->
                        TopicRow(topic, avatar(topic), OpenTopicAction(open, topic), menu = menu)
                    }
                }
            }
        }
    }
}

/** A failed load: an offline notice, or the refusal or error text with an optional retry. */
@Composable
private fun TopicsFailed(
    failure: TelegramReadFailure,
    retry: () -> Unit,
) {
    // Being offline takes priority over any refusal or error, and the early return skips the
    // failure EmptyState.
    if (failure.offline) {
        OfflineNotice(testId = "telegram-topics-offline", retry = retry, modifier = Modifier.padding(Spacing.step3))
        return
    }
    val localizer = LocalLocalizer.current
    // A refusal's text is preferred over the generic error message; the retry button appears only
    // when mayOfferRetry is set, even though onAction is always passed.
    EmptyState(
        icon = IconName.ALERT,
        title = text(StringKeys.telegramChatFailed),
        testId = "telegram-topics-failed",
        message = failure.refusal?.let { refusal -> localizer.telegramText(refusal) }
            ?: localizer.message(failure.error),
        actionTitle = if (failure.mayOfferRetry) text(StringKeys.telegramChatsRetry) else null,
        onAction = retry,
        actionIcon = IconName.REFRESH,
    )
}
