package life.lifeos.feature.conversation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.designsystem.Backdrop
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.LoadingState
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.connection.OfflineNotice
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.strings.failureText
import life.lifeos.core.sync.OutgoingMessage
import life.lifeos.core.sync.RoomTimeline
import life.lifeos.core.sync.TimelineState
import life.lifeos.core.sync.alerts.isConnectionFailure
import life.lifeos.feature.conversation.agentchat.AgentComposerNotice
import life.lifeos.feature.conversation.agentchat.AgentTasksView
import life.lifeos.feature.conversation.agentchat.forAgent
import life.lifeos.feature.conversation.model.ComposerAgentView
import life.lifeos.feature.conversation.composer.ComposerQueue
import life.lifeos.feature.conversation.composer.ComposerView
import life.lifeos.feature.conversation.composer.ComposerVoiceSlots
import life.lifeos.feature.conversation.header.PartnerBlockedBar
import life.lifeos.feature.conversation.header.PartnerRefusals
import life.lifeos.feature.conversation.logic.RoomSubtitle
import life.lifeos.feature.conversation.menu.MessageSelectionBar
import life.lifeos.feature.conversation.message.PendingRowView
import life.lifeos.feature.conversation.model.AgentTab
import life.lifeos.feature.conversation.model.ConversationModel
import life.lifeos.feature.conversation.model.MessageFocus
import life.lifeos.feature.conversation.onboarding.OnboardingComposerSlot
import life.lifeos.feature.conversation.timeline.ContextTimelineView
import life.lifeos.feature.conversation.timeline.TimelineView
import life.lifeos.feature.conversation.timeline.feedPadding
import life.lifeos.feature.conversation.timeline.LocalFeedInsets
import life.lifeos.feature.conversation.voicemode.VoicePanel
import life.lifeos.feature.conversation.voicemode.VoiceQuota
import life.lifeos.feature.conversation.voicemode.VoiceWaveButton
import life.lifeos.feature.conversation.voicemode.VoiceLaunchEffect
import life.lifeos.feature.conversation.voicemode.VoiceModeEffects
import life.lifeos.feature.conversation.voicemode.ownVoiceState
import life.lifeos.feature.conversation.voicemode.rememberVoiceStarter
import life.lifeos.feature.conversation.voicemode.voiceHost

/**
 * The conversation body for [model]: agent tasks, loading, offline and
 * error states, a focused slice, or the live timeline.
 */
@Composable
internal fun ConversationContent(model: ConversationModel) {
    val phase by model.timeline.phase.collectAsStateWithLifecycle()
    val state by model.timeline.state.collectAsStateWithLifecycle()
    val focus by model.focus.phase.collectAsStateWithLifecycle()
    val localizer = LocalLocalizer.current
    // The agent's Tasks tab replaces the history in rooms with an agent chat.
    val chat by model.agentChat.chat.collectAsStateWithLifecycle()
    val tab by model.agentChat.tab.collectAsStateWithLifecycle()
    when {
        // Order matters: each branch assumes the earlier ones failed. The Tasks tab needs a loaded
        // timeline, so while it is loading or has failed with nothing cached, the branches below
        // still apply.
        chat != null && tab == AgentTab.Tasks && state != null ->
            AgentTasksView(model, chat!!)

        // Nothing cached yet while the history is loading.
        phase == RoomTimeline.Phase.Loading && state == null ->
            LoadingState(text(StringKeys.conversationHistoryOpening))

        // Offline and nothing cached: the unsent messages plus a retry.
        phase is RoomTimeline.Phase.Failed && state == null &&
            isConnectionFailure((phase as RoomTimeline.Phase.Failed).error) -> {
            // Collected only inside this branch, so the pending list is watched only while the
            // offline history is on screen.
            val pending by model.timeline.pending.collectAsStateWithLifecycle()
            OfflineHistory(
                pending = pending,
                retry = model::refresh,
                actions = PendingActions(
                    retry = model::retryPending,
                    discard = model::discardPending,
                    openMenu = model.actions::openUnsentMenu,
                ),
            )
        }

        // This also matches connection failures, so it must stay below the offline branch. It
        // catches every other error. The cast is needed because a delegated `by` property cannot
        // be smart-cast.
        phase is RoomTimeline.Phase.Failed && state == null -> Centered {
            val errorText = localizer.message((phase as RoomTimeline.Phase.Failed).error)
            EmptyState(
                IconName.ALERT,
                errorText,
                "conversation-error",
                actionTitle = text(StringKeys.commonRetry),
                onAction = model::refresh,
            )
        }

        // A lost room wins over cached history and over a focused slice, but not over the Tasks
        // tab.
        phase == RoomTimeline.Phase.Lost -> Centered {
            EmptyState(
                IconName.ALERT,
                failureText(localizer, "unknown_room"),
                "conversation-lost",
            )
        }

        // A focused slice around a jumped-to message.
        focus != MessageFocus.Phase.Live -> ContextTimelineView(model)

        else -> TimelineView(model)
    }
}

/**
 * The bar at the bottom of the conversation: the selection bar, a blocked
 * or agent notice, a read-only notice, or the composer.
 */
@Composable
fun ConversationBottomBar(model: ConversationModel, backdrop: Backdrop? = null) {
    val state by model.timeline.state.collectAsStateWithLifecycle()
    val room by model.room.collectAsStateWithLifecycle()
    val focus by model.focus.phase.collectAsStateWithLifecycle()
    val submitting by model.stopper.requested.collectAsStateWithLifecycle()
    val agentState by model.agent.state.collectAsStateWithLifecycle()
    val selected by model.actions.selection.selected.collectAsStateWithLifecycle()
    // Collected so the blocked check below recomposes when the known block set changes.
    val blockedIds by model.partnerBlock.flow.known.collectAsStateWithLifecycle()
    val phase by model.timeline.phase.collectAsStateWithLifecycle()
    val chat by model.agentChat.chat.collectAsStateWithLifecycle()
    val tab by model.agentChat.tab.collectAsStateWithLifecycle()
    // No composer without a surface to reply to, see [composerShown].
    if (!composerShown(state, room, phase)) return
    // The agent's Tasks tab has no bottom bar.
    if (chat != null && tab == AgentTab.Tasks) return
    // A focused slice has no bottom bar, and these returns come before the voice effects. When the
    // bar is hidden, those effects leave composition.
    if (focus != MessageFocus.Phase.Live) return
    // The room's partner, null until both the timeline and the room are known.
    val partner = state?.let { known ->
        room?.let { RoomSubtitle.partner(it.purpose, known.members, known.viewerPersonId) }
    }
    // Refusals are composed for any known partner, whichever bar below wins.
    if (partner != null) {
        PartnerRefusals(model, partner)
    }
    val voiceCall = ownVoiceState(model.voice)
    // One starter shared by the launch effect and the mic slot.
    val startVoice = rememberVoiceStarter(model.voice, room)
    VoiceModeEffects(model.voice, room)
    VoiceLaunchEffect(model.voice, room, startVoice)
    when {
        // Selection owns the bar while any message is selected.
        selected.isNotEmpty() -> MessageSelectionBar(model.actions)

        // A blocked partner gets the blocked bar instead of the composer.
        partner != null && model.partnerBlock.isBlocked(partner, blockedIds) ->
            PartnerBlockedBar(model, partner)

        // An agent block shows its notice in place of the composer.
        chat?.block != null -> chat?.let { AgentComposerNotice(it, model) }

        // An unknown room compares as not false, so it falls through to the composer rather than
        // the read-only bar. The channel flag is passed only for channel rooms.
        room?.canPost == false -> ReadOnlyBar(channel = room?.purpose == RoomInfoPurpose.Channel)

        else -> OnboardingComposerSlot(model, room) {
            // Queued requests above the composer.
            ComposerQueue(model)
            // An active voice call swaps the mic slot for the call panel.
            val call = voiceCall.takeIf { it?.isActive == true }
            // The invite and call slots are exclusive. The wave button shows only with no active
            // call, and the panel only with one. A call state that is not active counts as no
            // call.
            ComposerView(
                composer = model.composer,
                options = model.composerOptions(
                    state,
                    room,
                    agent = ComposerAgentView(agentState, submitting),
                ).let { base ->
                    // Agent rooms adjust the composer options.
                    val agentChat = chat
                    // A local copy is taken because the delegated `chat` cannot be smart-cast to
                    // non-null.
                    if (agentChat != null) base.forAgent(agentChat) else base
                },
                backdrop = backdrop,
                voiceMode = ComposerVoiceSlots(
                    wave = { if (call == null) VoiceWaveButton(model.voice, room, startVoice) },
                    plate = {
                        if (call != null) {
                            VoicePanel(model.voice, call, model.voiceHost(call))
                        } else {
                            // Without a call the slot shows the voice quota.
                            VoiceQuota(model.voice, room)
                        }
                    },
                ),
            )
        }
    }
}

// The composer shows with a loaded timeline, or, outside direct rooms,
// when a connection failure left nothing cached (the [OfflineHistory] state).
fun composerShown(
    state: TimelineState?,
    room: RoomInfo?,
    phase: RoomTimeline.Phase,
): Boolean = state != null ||
    (room != null && room.purpose != RoomInfoPurpose.Direct &&
        phase is RoomTimeline.Phase.Failed && isConnectionFailure(phase.error))

/**
 * Offline with nothing cached: an offline notice with a retry, then the
 * unsent messages.
 */
@Composable
internal fun OfflineHistory(
    pending: List<OutgoingMessage>,
    retry: () -> Unit,
    actions: PendingActions,
) {
    // The feed insets go into the scrollable content padding.
    val insets = LocalFeedInsets.current
    // Keyed on the insets, so the padding is rebuilt only when they change.
    val paddingValues = remember(insets) { insets.feedPadding() }
    LazyColumn(
        modifier = Modifier.fillMaxSize().testTag("conversation-offline-history"),
        contentPadding = paddingValues,
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
    ) {
        // The notice always stays first, with a fixed key.
        item(key = "offline") {
            OfflineNotice(testId = "conversation-offline", retry = retry)
        }
        // The "pending-" prefix keeps message keys from clashing with the notice's key. Message
        // ids must be unique, or LazyColumn rejects duplicate keys.
        items(pending, key = { "pending-${it.id}" }) { message ->
            PendingRowView(message, actions.retry, actions.discard, actions.openMenu)
        }
    }
}

/**
 * Fills the available space and centres a single empty or error state.
 */
@Composable
private fun Centered(content: @Composable () -> Unit) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { content() }
}
