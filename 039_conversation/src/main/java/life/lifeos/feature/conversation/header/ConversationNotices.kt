/*
 * Composables that stack the conversation screen's notices in one full-width column.
 * ConversationNotices collects the model's flows with lifecycle awareness and shows each notice
 * only while its state calls for it. Recoverable failures become retryable alerts, one per source,
 * handed to ReportAlerts. PartnerContactNotice and UnrecoveredNotice each collect their own state
 * and return early while hidden. Every banner uses the shared noticeInset padding.
 */
package life.lifeos.feature.conversation.header

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.RoomMember
import life.lifeos.core.contracts.RuntimeAllocationStatusState
import life.lifeos.core.designsystem.Backdrop
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.alerts.failureAlert
import life.lifeos.core.featurekit.alerts.ReportAlerts
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.agentchat.AgentTokenBanner
import life.lifeos.feature.conversation.logic.RoomSubtitle
import life.lifeos.feature.conversation.model.ConversationModel
import life.lifeos.feature.conversation.model.MessageFocus
import life.lifeos.feature.conversation.model.PartnerContact
import life.lifeos.feature.conversation.model.PinsModel
import life.lifeos.feature.conversation.model.RuntimeNotice

/**
 * Conversation notices: runtime allocation, reported sync and backend failures,
 * unrecovered history, agent tokens, pins and the partner contact prompt.
 */
@Composable
internal fun ConversationNotices(model: ConversationModel, backdrop: Backdrop) {
    // The localizer is read once here and passed to the runtime notice text and to every failure
    // alert below.
    val l = LocalLocalizer.current
    val runtime by model.runtime.status.collectAsStateWithLifecycle()
    val timelineState by model.timeline.state.collectAsStateWithLifecycle()
    val syncError by model.timeline.lastSyncError.collectAsStateWithLifecycle()
    val pins by model.pins.state.collectAsStateWithLifecycle()
    val pinsOpen by model.showsPins.collectAsStateWithLifecycle()
    val markers by model.markers.state.collectAsStateWithLifecycle()
    val receiptFailure by model.reads.failure.collectAsStateWithLifecycle()
    val focusPhase by model.focus.phase.collectAsStateWithLifecycle()
    val room by model.room.collectAsStateWithLifecycle()
    // Derived from the latest room on each recomposition, it gates the pins alert, the markers
    // alert and the pinned bar.
    val isGroup = ConversationModel.isGroup(room)
    Column(modifier = Modifier.fillMaxWidth()) {
        // The runtime banner appears only when RuntimeNotice.text gives a non-null string. Its
        // tone is Error only for the Failed state and Info otherwise. The polite live region lets
        // accessibility services announce changes without interrupting.
        RuntimeNotice.text(runtime, l)?.let { text ->
            val failed = runtime?.state == RuntimeAllocationStatusState.Failed
            Notice(
                text = text,
                testId = "runtime-allocation-notice",
                tone = if (failed) BannerTone.Error else BannerTone.Info,
                modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
            )
        }
        // One alert per recoverable conversation failure; several may be present at once.
        val retryLabel = text(StringKeys.commonRetry)
        // The scope carries the room id, so room "r1" gives "conversation-r1". listOfNotNull drops
        // every source without a current failure, so an empty list is passed when nothing has
        // failed.
        ReportAlerts(
            scope = "conversation-${model.roomId}",
            items = listOfNotNull(
                syncError?.takeIf { timelineState != null }?.let {
                    l.failureAlert(it,
                        key = "sync",
                    ).retrying(retryLabel) { model.refresh() }
                },
                (pins.phase as? PinsModel.Phase.Failed)
                    ?.takeIf { isGroup && !pinsOpen }
                    ?.let {
                        l.failureAlert(it.error,
                            key = "pins",
                        ).retrying(retryLabel) { model.pins.load() }
                    },
                markers.failure?.takeIf { isGroup }?.let {
                    l.failureAlert(it,
                        key = "markers",
                    ).retrying(retryLabel) { model.markers.refresh(model.messages, force = true) }
                },
                receiptFailure?.let {
                    l.failureAlert(it,
                        key = "reads",
                    ).retrying(retryLabel) { model.reads.retry() }
                },
            ),
        )
        // The order of these calls fixes the vertical order of the notices in the column.
        UnrecoveredNotice(model)
        AgentTokenBanner(model, modifier = Modifier.noticeInset())
        // Pinned bar for group conversations only, while the timeline is live.
        if (isGroup && focusPhase == MessageFocus.Phase.Live) {
            PinnedBar(model, backdrop)
        }
        // Offer to save the conversation partner as a contact.
        val partner =
            timelineState?.let { state ->
                room?.let {
                    // The partner is looked up only when both the timeline state and the room are
                    // present. If either is null, no contact prompt is composed.
                    RoomSubtitle.partner(
                        it.purpose,
                        state.members,
                        state.viewerPersonId,
                    )
                }
            }
        partner?.let { PartnerContactNotice(model.partnerContact, it) }
    }
}

/**
 * Prompt to save the conversation partner as a contact; shown only while the
 * contact state says so.
 */
@Composable
internal fun PartnerContactNotice(contact: PartnerContact, partner: RoomMember) {
    val state by contact.state.collectAsStateWithLifecycle()
    val inContacts by contact.membership.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // Re-check when the partner changes; keyed on the member's id.
    LaunchedEffect(partner.id) { contact.check(partner) }
    // Feed contact membership updates into the contact state.
    LaunchedEffect(inContacts) { contact.learn(inContacts) }
    // The early return comes after both effects, so check and learn keep running while the prompt
    // is hidden.
    if (!state.shown) return
    val testId = "conversation-notice-contact"
    // A failure replaces the prompt text with its localized message and switches the tone from
    // Info to Error.
    val failure = state.failure
    Banner(
        text = failure?.let { LocalLocalizer.current.message(it) }
            ?: text(StringKeys.conversationPartnerContactMissing, mapOf("name" to partner.displayName)),
        testId = testId,
        modifier = Modifier.noticeInset(),
        tone = if (failure == null) BannerTone.Info else BannerTone.Error,
        action = BannerAction(
            title = text(StringKeys.conversationPersonCardAddContact),
            testId = "$testId-add",
            busy = state.busy,
            onClick = { scope.launch { contact.add() } },
        ).flowing(),
        dismiss = BannerAction(
            title = text(StringKeys.conversationPartnerContactDismiss),
            testId = "$testId-dismiss",
            onClick = contact::dismiss,
        ),
    )
}

/**
 * Warns about messages that could not be recovered; the warning can be dismissed.
 */
@Composable
private fun UnrecoveredNotice(model: ConversationModel) {
    val count by model.timeline.unrecovered.collectAsStateWithLifecycle()
    // A count of zero or less hides the banner. A count of 3 shows the unrecovered text with count
    // 3.
    if (count <= 0) return
    val testId = "conversation-notice-unrecovered"
    Banner(
        text = text(StringKeys.nativeSyncUnrecoveredMessages, mapOf("count" to count)),
        testId = testId,
        modifier = Modifier.noticeInset(),
        tone = BannerTone.Warning,
        dismiss = BannerAction(
            title = text(StringKeys.commonClose),
            testId = "$testId-action",
            onClick = { model.scope.launch { model.timeline.dismissUnrecovered() } },
        ),
    )
}

// Standard inset for notices.
fun Modifier.noticeInset(): Modifier = padding(horizontal = Spacing.step3, vertical = Spacing.step1)

/**
 * A plain banner with no actions; the notice inset is applied after the caller's modifier, such as
 * the live-region semantics above.
 */
@Composable
private fun Notice(
    text: String,
    testId: String,
    tone: BannerTone,
    modifier: Modifier = Modifier,
) {
    Banner(
        text = text,
        testId = testId,
        modifier = modifier.noticeInset(),
        tone = tone,
    )
}
