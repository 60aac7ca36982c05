/*
 * Builds the conversation screen for a route around one route-scoped ConversationModel, whose
 * flows (room, sheet flags, timeline, sync errors) drive what is drawn and which coroutines run.
 * ConversationScreen creates the model, then starts its side effects, call watching and read
 * tracking. It also provides composition locals for the message views and stacks the feed layers,
 * the message action host and the optional pins and search sheets. ConversationEffects turns model
 * and service flows into keyed coroutines. ReadActivity ties read tracking to a room condition and
 * the resumed lifecycle state.
 */
package life.lifeos.feature.conversation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalUriHandler
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import life.lifeos.core.artifacts.LocalUiLiveSessions
import life.lifeos.core.designsystem.HeaderBackdrop
import life.lifeos.core.designsystem.LayoutMetrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.backdropSource
import life.lifeos.core.designsystem.rememberBackdrop
import life.lifeos.core.designsystem.toastDock
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.LocalMessageSpeech
import life.lifeos.core.featurekit.isPeopleGroup
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.featurekit.overlayDock
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.agentchat.AgentTabs
import life.lifeos.feature.conversation.groupcall.GroupCallBarView
import life.lifeos.feature.conversation.groupcall.GroupCallWatch
import life.lifeos.feature.conversation.header.ChatSearchSheet
import life.lifeos.feature.conversation.header.ConversationHeader
import life.lifeos.feature.conversation.header.ConversationNotices
import life.lifeos.feature.conversation.header.NowPlayingStrip
import life.lifeos.feature.conversation.header.PinsSheet
import life.lifeos.feature.conversation.menu.MessageActionHost
import life.lifeos.feature.conversation.message.LocalAnswerArrivals
import life.lifeos.feature.conversation.message.LocalExecutionInputUis
import life.lifeos.feature.conversation.message.LocalGroupCallRecords
import life.lifeos.feature.conversation.message.LocalVoiceSessionAgent
import life.lifeos.feature.conversation.message.SpeechLifetime
import life.lifeos.feature.conversation.model.ConversationModel
import life.lifeos.feature.conversation.model.ModelContext
import life.lifeos.feature.conversation.model.ReadTracker
import life.lifeos.feature.conversation.timeline.FeedLayers
import life.lifeos.feature.conversation.timeline.rememberSurroundings

@Composable
fun ConversationScreen(route: ConversationRoute) {
    val services = LocalAppServices.current
    // The factory builds the model from the route and the app services, and
    // ConversationModel::close is passed as the teardown for the remembered instance.
    val model = rememberRouteModel(route, "conversation", ConversationModel::close) {
        ConversationModel(route, ModelContext(services))
    }
    val room by model.room.collectAsStateWithLifecycle()
    val showsPins by model.showsPins.collectAsStateWithLifecycle()
    val showsSearch by model.showsSearch.collectAsStateWithLifecycle()
    ConversationEffects(model)
    GroupCallWatch(model)
    ReadActivity(model.reads, ConversationModel.tracksReads(room))
    // Descendant message views read these values without extra parameters; with no room yet, group
    // call records fall back to false and the voice session agent is null.
    CompositionLocalProvider(
        LocalUriHandler provides rememberChatUriHandler(model.links, services),
        LocalGroupCallRecords provides (room?.isPeopleGroup ?: false),
        LocalVoiceSessionAgent provides room?.title,
        LocalUiLiveSessions provides model.liveSessions,
        LocalMessageSpeech provides services.messageSpeech,
        LocalAnswerArrivals provides model.arrivals,
        LocalExecutionInputUis provides model.inputUis,
    ) {
        // The speech lifetime is attached only when the services offer message speech.
        services.messageSpeech?.let { SpeechLifetime(it) }
        // MessageActionHost is the later child, so it draws above the layered feed.
        Box(Modifier.fillMaxSize().background(Palette.canvas), contentAlignment = Alignment.TopStart) {
            ConversationLayers(model)
            MessageActionHost(rememberSurroundings(model, null))
        }
        // The sheets sit outside the Box and are composed only while their model flags are true.
        if (showsPins) PinsSheet(model)
        if (showsSearch) ChatSearchSheet(model)
    }
}

@Composable private fun ConversationLayers(model: ConversationModel) {
    // One backdrop is shared: the feed content is its source, and the header, notices and bottom
    // bar draw from it.
    val backdrop = rememberBackdrop()
    val density = LocalDensity.current
    FeedLayers(
        top = {
            Box(contentAlignment = Alignment.TopCenter) {
                // Measured height of the header column, covered by the backdrop.
                var cover by remember { mutableIntStateOf(0) }
                // The cover is measured in pixels and converted to dp; it stays 0 until the first
                // measurement, so the backdrop starts with no height.
                HeaderBackdrop(cover = with(density) { cover.toDp() }, backdrop = backdrop)
                Column(Modifier.widthIn(max = LayoutMetrics.conversationColumnMaxWidth)) {
                    // Only this inner column is measured, so the notices below it are not counted
                    // in the covered height.
                    Column(Modifier.onSizeChanged { cover = it.height }) {
                        ConversationHeader(model)
                        NowPlayingStrip(model)
                        GroupCallBarView(model)
                        AgentTabs(model)
                    }
                    ConversationNotices(model, backdrop)
                }
            }
        },
        bottom = {
            Box(
                Modifier
                    .widthIn(max = LayoutMetrics.conversationColumnMaxWidth)
                    .overlayDock()
                    .toastDock(),
                contentAlignment = Alignment.TopStart
            ) {
                ConversationBottomBar(model, backdrop)
            }
        },
        modifier = Modifier.fillMaxSize().imePadding()
    ) {
        Box(Modifier.fillMaxSize().backdropSource(backdrop)) {
            ConversationContent(model)
        }
    }
}

@Composable private fun ConversationEffects(model: ConversationModel) {
    val room by model.room.collectAsStateWithLifecycle()
    val watchesRuntime = ConversationModel.watchesRuntime(room)
    // Recomputed from the timeline state on every recomposition; a new id restarts the follow
    // effect below.
    val ownAgentId = ConversationModel.ownAgentId(model.timeline.state.collectAsStateWithLifecycle().value)
    // Keyed on the model, so start runs once per model instance rather than on each recomposition.
    LaunchedEffect(model) { model.start() }
    val features by model.services.features.features.collectAsStateWithLifecycle()
    // Agent chat reloads whenever the room purpose, its external agent or the feature set changes.
    LaunchedEffect(room?.purpose, room?.externalAgent, features) {
        model.agentChat.load(room, features)
    }
    LaunchedEffect(model) {
        // Every share state change lets the model claim a share addressed to this room.
        model.services.shares.state.collect(ReceiveSharedCollector(model))
    }
    // A change of the key cancels the previous launch, and the watch starts only when the room
    // calls for it.
    LaunchedEffect(watchesRuntime) { if (watchesRuntime) model.runtime.watch() }
    LaunchedEffect(ownAgentId) {
        // A null id follows nothing.
        ownAgentId?.let { model.agent.follow(it) }
    }
    // Reports only messages that arrive after opening: with [a, b] on open, b is dropped as the
    // initial value, and a later append of c calls inboundArrived(c); empty timelines and repeats
    // of the same last message are skipped.
    LaunchedEffect(model) {
        model.timeline.state
            .map { it?.messages?.lastOrNull() }
            .filterNotNull()
            .distinctUntilChanged()
            .drop(1)
            .collect { model.inboundArrived(it) }
    }
    LaunchedEffect(model) {
        // Only transitions into an error show a toast: errors null, e, e, null, e map to false,
        // true, true, false, true, which become false, true, false, true after distinct and true,
        // false, true after drop, so two toasts; an error present on open is not announced.
        model.timeline.lastSyncError.map { it != null }.distinctUntilChanged().drop(1)
            .filter { it }
            .collect { model.services.toasts.show(model.services.localizer.text(StringKeys.shellRealtimeOffline)) }
    }
}

/**
 * Marks [reads] active while [tracks] holds and the lifecycle is at least resumed.
 */
@Composable
internal fun ReadActivity(reads: ReadTracker, tracks: Boolean) {
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val stage by lifecycle.currentStateFlow.collectAsStateWithLifecycle()
    // A paused screen is inactive even when tracks holds.
    val active = tracks && stage.isAtLeast(Lifecycle.State.RESUMED)
    // Rewrites the flag each time the active value or the tracker changes.
    LaunchedEffect(reads, active) { reads.isActive = active }
    // The disposer runs when ReadActivity leaves composition or the tracker instance changes.
    DisposableEffect(reads) { ReadTrackerDisposer(reads) }
}
