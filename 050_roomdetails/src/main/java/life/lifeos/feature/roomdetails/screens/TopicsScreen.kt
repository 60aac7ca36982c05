/*
 * Shows a room's topics from the state flow of RoomTopicsModel. TopicsScreen gets the model for
 * the room's route and passes on whether the room's access allows managing. TopicsContent loads
 * the model, collects its state and renders a loading, failure, empty or list view. Both failure
 * views call retry on the model from a coroutine scope tied to the composition. The optional
 * create action is shared by the empty state and the list footer, and each row opens its topic
 * through the model.
 */
package life.lifeos.feature.roomdetails.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch

import life.lifeos.core.contracts.ThreadSummary
import life.lifeos.core.designsystem.Badge
import life.lifeos.core.designsystem.BadgeTone
import life.lifeos.core.designsystem.EmptyAction
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.LoadingState
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.LocalSheetKind
import life.lifeos.core.designsystem.LocalWindowWidthClass
import life.lifeos.core.designsystem.RowChevron
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.SheetKind
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.formListColumn
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.connection.OfflineNotice
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.alerts.isConnectionFailure
import life.lifeos.feature.roomdetails.model.RoomDetailsModel
import life.lifeos.feature.roomdetails.model.RoomTopicsModel
import life.lifeos.feature.roomdetails.rules.RoomAccess

/** Topics sub-screen: the grouped list of a room's topics. Open one to read it; create one if you can. */
@Composable
public fun TopicsScreen(details: RoomDetailsModel, access: RoomAccess) {
    // The model comes from rememberRouteModel, keyed by a route built from the room id. The
    // trailing lambda only says how to construct a RoomTopicsModel from these details.
    val topics =
        rememberRouteModel(
            route = RoomTopicsModel.routeOf(details.roomId),
            role = "room-topics",
        ) { RoomTopicsModel(details) }

    // Only the room-level canManage flag decides creation, so members who cannot manage see no
    // create button anywhere.
    TopicsContent(
        topics = topics,
        canCreate = access.room.canManage,
    )
}

@Composable
public fun TopicsContent(topics: RoomTopicsModel, canCreate: Boolean) {
    // The lifecycle-aware collection means state updates are not collected while the lifecycle is
    // below its active state.
    val state by topics.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // The width class is read here and handed to create, so the model can act on regular versus
    // compact windows.
    val regular = LocalWindowWidthClass.current.isRegular

    // Keyed on the model instance, so load runs when this content first composes and again only if
    // a different model is passed in.
    LaunchedEffect(topics) { topics.load() }

    // A null action is the signal to hide the create entry in both NoTopics and TopicList.
    val createAction: (() -> Unit)? = if (canCreate) {
        { topics.create(regular) }
    } else {
        null
    }

    when (val current = state) {
        RoomTopicsModel.State.Loading -> {
            LoadingState(text(StringKeys.commonLoading))
        }

        is RoomTopicsModel.State.Failed -> {
            // Connection failures get the offline notice; any other error shows its localized
            // message with a retry button.
            if (current.error.isConnectionFailure()) {
                OfflineNotice(
                    testId = "topics-list-offline",
                    retry = { scope.launch { topics.retry() } },
                )
            } else {
                // The localizer is read only in this branch, where the error must be turned into
                // user-facing text.
                val t = LocalLocalizer.current
                EmptyState(
                    icon = IconName.ALERT,
                    title = t.message(current.error),
                    testId = "topics-list-retry",
                    actionTitle = text(StringKeys.commonRetry),
                    onAction = { scope.launch { topics.retry() } },
                )
            }
        }

        is RoomTopicsModel.State.Loaded -> {
            // An empty loaded list gets its own screen rather than an empty card.
            if (current.threads.isEmpty()) {
                NoTopics(createAction)
            } else {
                TopicList(
                    topics = topics,
                    threads = current.threads,
                    create = createAction,
                )
            }
        }
    }
}

@Composable
private fun NoTopics(create: (() -> Unit)?) {
    val title = text(StringKeys.conversationTopicsScreenEmptyTitle)
    val subtitle = text(StringKeys.conversationTopicsScreenEmptySub)
    // The two branches differ only in the action button, which appears when a create lambda
    // exists.
    if (create == null) {
        EmptyState(
            icon = IconName.MESSAGES_SQUARE,
            title = title,
            testId = "topics-list-empty",
            message = subtitle,
        )
    } else {
        EmptyState(
            icon = IconName.MESSAGES_SQUARE,
            title = title,
            testId = "topics-list-empty",
            message = subtitle,
            action = EmptyAction(
                title = text(StringKeys.conversationTopicsScreenCreate),
                onClick = create,
                testId = "topics-list-create",
            ),
        )
    }
}

@Composable
private fun TopicList(topics: RoomTopicsModel, threads: List<ThreadSummary>, create: (() -> Unit)?) {
    // In a modal sheet the column only fills the width, so the sheet can size to its content;
    // elsewhere it fills the whole area.
    val fill = if (LocalSheetKind.current == SheetKind.Modal) {
        Modifier.fillMaxWidth()
    } else {
        Modifier.fillMaxSize()
    }
    Column(
        modifier = fill.verticalScroll(rememberScrollState()).formListColumn(),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
    ) {
        SectionCard(
            modifier = Modifier.padding(top = Spacing.step4).testTag("topics-list"),
        ) {
            // Each row captures its own thread, so a tap opens exactly that topic through the
            // model.
            threads.forEach { thread ->
                TopicRow(thread = thread, onOpen = { topics.openTopic(thread) })
            }
        }
        // The footer create card is added after the list only when creation is allowed.
        if (create != null) {
            SectionCard {
                RosterAction(
                    title = text(StringKeys.conversationTopicsScreenCreate),
                    testId = "topics-list-create",
                    onClick = create,
                )
            }
        }
    }
}

/** A topic row; closed or unread topics show badges before the chevron. */
@Composable
private fun TopicRow(thread: ThreadSummary, onOpen: () -> Unit) {
    // A topic counts as closed whenever it has any closedAt value, whatever the time.
    val isClosed = thread.closedAt != null
    val unread = thread.threadUnreadCount.toInt()
    // A null icon is dropped, so the title is the name alone; with icon "X" and name "Plans" the
    // title becomes "X Plans".
    val title = listOfNotNull(thread.icon, thread.name).joinToString(separator = " ")
    val description = text(StringKeys.conversationTopicsScreenMessages, mapOf("count" to thread.messageCount.toInt()))
    // The custom trailing is used when the topic is closed or the unread count is nonzero. For
    // example, closed with 3 unread shows the closed badge, a 3 badge, then the chevron. An open
    // topic with 0 unread gets the plain chevron.
    val trailing: RowTrailing = if (isClosed || unread != 0) {
        RowTrailing.Custom {
            if (isClosed) {
                Badge(
                    text = text(StringKeys.conversationTopicsScreenClosedBadge),
                    modifier = Modifier.testTag("topics-list-closed"),
                    tone = BadgeTone.Muted,
                )
            }
            // The count badge appears only for positive counts.
            if (unread > 0) {
                Badge(unread)
            }
            RowChevron()
        }
    } else {
        RowTrailing.Chevron
    }
    ListRow(
        title = title,
        testId = "topics-list-open",
        onClick = onOpen,
        sub = description,
        trailing = trailing,
    )
}
