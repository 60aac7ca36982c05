/*
 * Renders the thread screen's surroundings from ThreadModel state flows: row context for messages,
 * failure alerts, and the main pane. All three read model.feed.state, where a null value means no
 * history is loaded yet. rememberThreadSurroundings packs members, peer read, highlight and flags
 * into one RowSurroundings. ThreadNotices merges the sync, read-receipt and pin failures into one
 * alert list. ThreadContent picks between history, offline, failure and loading views.
 */
package life.lifeos.feature.conversation.thread

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import life.lifeos.core.contracts.ServerFeature
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.LoadingState
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.alerts.ReportAlerts
import life.lifeos.core.featurekit.alerts.failureAlert
import life.lifeos.core.featurekit.connection.OfflineNotice
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.alerts.isConnectionFailure
import life.lifeos.feature.conversation.message.RowSurroundings
import life.lifeos.feature.conversation.model.PinsModel

@Composable
internal fun rememberThreadSurroundings(model: ThreadModel, highlighted: String?): RowSurroundings {
    val feedState by model.feed.state.collectAsStateWithLifecycle()
    val holdState by model.hold.state.collectAsStateWithLifecycle()
    // Kept as a State rather than a delegated value, so selection changes do not rebuild
    // RowSurroundings; rows read the current selection through it.
    val chosen = model.actions.selection.selected.collectAsStateWithLifecycle()
    // Reading value here makes the flag a plain Boolean key. It is true only while the server
    // feature set contains AgentIntegrations.
    val agentsReady = model.composer.services.serverFeatures
        .collectAsStateWithLifecycle().value.contains(ServerFeature.AgentIntegrations)
    // Rebuilt when the model, peer read, members, highlight or integration flag change.
    return remember(
        model, feedState?.peerRead, holdState?.members, highlighted, agentsReady,
    ) {
        // Missing hold state yields an empty member list, and markers are always null in this
        // context.
        RowSurroundings(
            roomId = model.roomId,
            room = model.room,
            members = holdState?.members ?: emptyList(),
            peerRead = feedState?.peerRead,
            highlightedId = highlighted,
            actions = model.actions,
            markers = null,
            focus = model::open,
            chosen = chosen,
            composer = model.composer,
            agentIntegrations = agentsReady,
        )
    }
}

/** Sync, read-receipt and pin-load failure alerts for the thread. */
@Composable
internal fun ThreadNotices(model: ThreadModel) {
    val feedState by model.feed.state.collectAsStateWithLifecycle()
    val syncError by model.feed.syncError.collectAsStateWithLifecycle()
    val readFailure by model.reads.failure.collectAsStateWithLifecycle()
    val pinsState by model.pins.state.collectAsStateWithLifecycle()
    val localizer = LocalLocalizer.current
    val retry = text(StringKeys.commonRetry)
    // The scope embeds rootId, so each thread keeps its own alert set. listOfNotNull drops every
    // source that has no failure.
    ReportAlerts(
        scope = "thread-${model.rootId}",
        items = listOfNotNull(
            feedState?.let { syncError }?.let { reason ->
                localizer.failureAlert(reason, "sync").retrying(retry) { model.refresh() }
            },
            readFailure?.let {
                // Retrying asks the read-receipt component to retry, not the whole thread.
                localizer.failureAlert(it, "reads").retrying(retry) { model.reads.retry() }
            },
            (pinsState.phase as? PinsModel.Phase.Failed)?.let {
                // A pins alert appears only in the Failed phase, and its retry reloads the pins.
                localizer.failureAlert(it.error, "pins").retrying(retry) { model.pins.load() }
            },
        ),
    )
}

/** The thread's history pane, or its offline, failure or loading state. */
@Composable
internal fun ThreadContent(model: ThreadModel) {
    val threadState by model.feed.state.collectAsStateWithLifecycle()
    val phase by model.feed.phase.collectAsStateWithLifecycle()
    val localizer = LocalLocalizer.current
    // Failure takes over whenever there is no history to show.
    val failure = phase as? ThreadFeed.Phase.Failed
    // Branch order matters. With history present, a Failed phase is ignored; for example, a
    // connection error with a null state shows the offline notice, but the same error with loaded
    // history still shows history.
    when {
        // The delegated property cannot be smart-cast, so it is asserted non-null after the check.
        threadState != null -> ThreadHistoryView(model, threadState!!)
        failure != null && isConnectionFailure(failure.error) ->
            // Connection failures show the shared offline notice with a manual refresh.
            OfflineNotice("thread-offline", model::refresh)
        // Any failure other than a connection failure shows its localized message with a retry
        // action.
        failure != null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            EmptyState(
                icon = IconName.ALERT,
                title = localizer.message(failure.error),
                testId = "thread-refresh",
                actionTitle = text(StringKeys.conversationThreadHeadingRetry),
                onAction = model::refresh,
            )
        }
        else -> LoadingState(text(StringKeys.conversationThreadHistoryOpening))
    }
}
