/*
 * Renders an agent-chat execution as a status card in the conversation feed. RelayReplyView reads
 * stop requests, per-execution agent-list refresh states and the execution's source message from
 * the ConversationModel, and folds them into a RelayActions value whose stop, retry and refresh
 * entries may each be null. RelayCardView gets the current time from relayClock, asks RelayCards
 * for the card kind, and derives the title, hint, error line, colours and live-region mode from
 * it. RelayButtons then filters the actions again by card kind, so a button appears only when the
 * model offers the action and the card allows it.
 */
package life.lifeos.feature.conversation.agentchat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.time.Instant
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.ExecutionStatus
import life.lifeos.core.contracts.RoomExecution
import life.lifeos.core.designsystem.AvatarSize
import life.lifeos.core.designsystem.AvatarStamp
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSIcon
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.Spinner
import life.lifeos.core.designsystem.SpinnerSize
import life.lifeos.core.designsystem.SurfaceTone
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.surface
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.PersonAvatar
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.featurekit.messenger.IntegrationKinds
import life.lifeos.core.format.ServerDate
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.composer.sendSuggestion
import life.lifeos.feature.conversation.logic.AgentChat
import life.lifeos.feature.conversation.logic.ExecutionElapsed
import life.lifeos.feature.conversation.logic.RelayCard
import life.lifeos.feature.conversation.logic.RelayCards
import life.lifeos.feature.conversation.message.feedColumnMax
import life.lifeos.feature.conversation.model.AgentListRefresh
import life.lifeos.feature.conversation.model.ConversationModel

// Relay reply of an agent chat execution: live status card with stop, retry
// and agent-list refresh actions.
@Composable
fun RelayReplyView(execution: RoomExecution, chat: AgentChat, model: ConversationModel) {
    // Both flows are collected with lifecycle awareness, so this card recomposes when the stop
    // request or refresh state of any execution changes, not only this one's.
    val requested by model.stopper.requested.collectAsStateWithLifecycle()
    val refreshes by model.agentChat.refreshes.collectAsStateWithLifecycle()
    // The scope belongs to this composition, so a launched agent-list refresh is cancelled if the
    // card leaves the screen.
    val scope = rememberCoroutineScope()
    // A stop is in flight when it was requested locally or the execution is already stopping.
    val stopping = execution.id in requested || execution.status == ExecutionStatus.Stopping
    // This is null when the execution's message is not in the loaded list, and then no retry is
    // offered.
    val message = model.messages.firstOrNull { it.id == execution.messageId }
    // Retry resends the execution's own non-blank message text, only when the chat has no block.
    val retrySend: (() -> Unit)? = message?.text
        ?.takeIf { it.isNotBlank() }
        ?.takeIf { chat.block == null }
        ?.let { t -> { model.composer.sendSuggestion(t, null) } }
    // canStop is nullable, and null counts as not stoppable: canStop == null gives true here, so
    // stop stays null below.
    val primaryStopUnavailable = execution.canStop != true || stopping
    // An execution with no refresh entry yet gets a fresh AgentListRefresh, so state is never null
    // inside RelayRefresh.
    val relayRefresh = RelayRefresh(
        state = refreshes[execution.id] ?: AgentListRefresh(),
        run = { scope.launch { model.agentChat.refreshAgents(chat, execution.id) } },
    )
    // For a chat that is not refreshable, refresh is null, so RelayCardView never sees a refresh
    // state and its refreshed flag stays false.
    val actions = RelayActions(
        stopping,
        stop = if (!primaryStopUnavailable) {{ model.stop(execution) }} else null,
        retry = retrySend,
        refresh = if (chat.refreshable) relayRefresh else null,
    )
    RelayCardView(execution, chat, actions)
}

/**
 * Needs only the execution, chat and prebuilt actions, not the model. It returns without drawing
 * anything when RelayCards.of gives no card for this execution at this time.
 */
@Composable
fun RelayCardView(execution: RoomExecution, chat: AgentChat, actions: RelayActions) {
    // While the execution ticks, this value changes every second, which recomputes the card kind
    // and the elapsed text on each tick.
    val now = relayClock(execution)
    val card = RelayCards.of(execution, now) ?: return
    // The agent list was reloaded for a card whose agent is missing.
    val refreshed = card == RelayCard.AgentMissing && actions.refresh?.state?.done == true
    // failed depends on refreshed as well as the card, so an AgentMissing card can change its
    // colour, alert icon and live-region mode once a reload reports done.
    val failed = RelayCards.failed(card, refreshed)
    val intl = LocalLocalizer.current
    val kind = intl.text(IntegrationKinds.name(chat.kind))
    // When startedAt does not parse, the elapsed text is empty rather than the title failing.
    val startedAt = ServerDate.parse(execution.startedAt)
    val elapsed = startedAt
        ?.let { s -> ExecutionElapsed.text(ExecutionElapsed.seconds(s, now), intl) }
        .orEmpty()
    // The title key depends on the card, on stopping and on whether the chat is the default. All
    // three placeholders are always supplied, whichever the template uses.
    val titleKey = RelayCards.title(card, actions.stopping, chat.isDefault)
    val title = text(
        titleKey,
        mapOf("agent" to chat.agentName, "elapsed" to elapsed, "kind" to kind),
    )
    // Failures are announced assertively, other status changes politely.
    Row(
        modifier = Modifier
            .widthIn(max = feedColumnMax())
            .fillMaxWidth()
            .surface(SurfaceTone.Outline)
            .padding(Spacing.step3)
            .semantics {
                liveRegion = if (failed) LiveRegionMode.Assertive else LiveRegionMode.Polite
            }
            .testTag("agent-relay-card"),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.Top,
    ) {
        // The avatar is seeded by the link id and falls back to the room id, so a chat without a
        // link still gets a stable avatar for its room.
        val initials = PersonAvatar.agent(
            chat.link?.id ?: chat.roomId,
            chat.agentName,
            null,
        )
        AvatarStamp(initials, size = AvatarSize.Sm)
        Column(
            verticalArrangement = Arrangement.spacedBy(Spacing.step1),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The spinner is shown only for the Running card, and it stays while a stop is in
                // progress.
                if (card == RelayCard.Running) {
                    Spinner(size = SpinnerSize.Sm)
                }
                if (failed) {
                    LifeOSIcon(
                        IconName.ALERT,
                        modifier = Modifier.testTag("agent-relay-failed"),
                        size = Metrics.iconSizeSm,
                        tint = Palette.danger,
                    )
                }
                // The title colour uses the same failed flag as the alert icon and the live
                // region, so all three change together.
                LifeOSText(
                    title,
                    TextStyle.LabelL,
                    modifier = Modifier.testTag("agent-relay-title"),
                    color = if (failed) Palette.danger else Palette.ink,
                )
            }
            // No hint while a running execution is being stopped.
            if (card != RelayCard.Running || !actions.stopping) {
                // The hint key comes from the card and refreshed, and only the kind placeholder is
                // passed to it.
                LifeOSText(
                    text(RelayCards.hint(card, refreshed), mapOf("kind" to kind)),
                    TextStyle.BodyS,
                    color = Palette.inkSecondary,
                )
            }
            // A failed agent-list reload is shown only on a missing-agent card.
            actions.refresh?.state?.failure
                ?.takeIf { card == RelayCard.AgentMissing }
                ?.let { error ->
                    LifeOSText(
                        intl.message(error),
                        TextStyle.BodyS,
                        modifier = Modifier.testTag("agent-relay-refresh-error"),
                        color = Palette.danger,
                    )
                }
            // RelayButtons has no layout of its own, so its buttons stack inside this Column with
            // step1 spacing, in the order stop, retry, refresh.
            RelayButtons(card, refreshed, actions)
        }
    }
}

// Stop only while running; retry and refresh as RelayCards allows for the card.
@Composable
private fun RelayButtons(card: RelayCard, refreshed: Boolean, actions: RelayActions) {
    // The stop from RelayReplyView is already null when canStop is not true or a stop is in
    // flight. This line also drops it for every card except Running.
    val stop = actions.stop.takeIf { card == RelayCard.Running }
    val retry = actions.retry.takeIf { RelayCards.retries(card, refreshed) }
    val refresh = actions.refresh.takeIf { RelayCards.refreshes(card, refreshed) }
    stop?.let {
        LifeOSButton(
            text(StringKeys.nativeAgentIntegrationsRelayStop),
            "agent-relay-stop",
            it,
            kind = ButtonKind.Outline,
            size = ButtonSize.Small,
        )
    }
    retry?.let {
        LifeOSButton(
            text(StringKeys.nativeAgentIntegrationsRelayRetry),
            "agent-relay-retry",
            it,
            kind = ButtonKind.Outline,
            size = ButtonSize.Small,
        )
    }
    // Busy while the agent-list reload runs.
    refresh?.let {
        // busy comes from the shared refresh state, so every recomposition after the flow updates
        // reflects the reload's progress.
        LifeOSButton(
            text(StringKeys.nativeAgentIntegrationsRelayRefreshAgents),
            "agent-relay-refresh-agents",
            it.run,
            kind = ButtonKind.Outline,
            size = ButtonSize.Small,
            busy = it.state.busy,
        )
    }
}

// Current time for the card: re-read every second while the execution ticks,
// read once otherwise.
@Composable
private fun relayClock(execution: RoomExecution): Instant {
    // The clock comes from the time format, so the first value and each tick use the same time
    // source.
    val zone = rememberTimeFormat()
    val ticks = RelayCards.ticks(execution)
    // produceState restarts when the execution id, status, tick flag or time format changes, and
    // it starts from zone.now. For a ticking execution the value is set at about 0 s, 1 s, 2 s and
    // onward. When the status changes and ticks becomes false, the producer restarts, sets the
    // value once and stops. The loop is cancelled when the card leaves composition.
    return produceState(zone.now, execution.id, execution.status, ticks, zone) {
        while (true) {
            value = zone.now
            if (!ticks) break
            delay(1.seconds)
        }
    }.value
}
