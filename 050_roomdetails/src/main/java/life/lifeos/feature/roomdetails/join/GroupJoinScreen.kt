/*
 * Drives the invite-link flow for a group or channel from the single phase state exposed by
 * GroupJoinModel. GroupJoinScreen collects that state, starts the first load, and renders one of
 * four bodies: a loading indicator, an empty state for an unavailable link, a problem panel, or
 * the invitation itself. The invitation and problem panels pass taps back to the model through
 * coroutines launched on a composition-bound scope. The suspend calls join() and load() report
 * their outcome only by moving the model to a new phase, which recomposes the screen. Wording
 * switches between channel and group strings based on the previewed room kind.
 */
package life.lifeos.feature.roomdetails.join

import androidx.compose.foundation.background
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import java.time.Instant
import life.lifeos.core.contracts.GroupInviteLinkPreview
import life.lifeos.core.contracts.GroupInviteLinkPreviewRoomKind
import life.lifeos.core.designsystem.formColumn
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.AvatarSize
import life.lifeos.core.designsystem.AvatarStamp
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.LoadingState
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.ScreenHeader
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.strings.StringKeys

/**
 * Shows a group or channel invite link: loads its preview, then lets the
 * person join or subscribe.
 */
@Composable
public fun GroupJoinScreen(
    model: GroupJoinModel,
    /** Invoked by the button shown when the link could not be checked. */
    leave: () -> Unit,
) {
    // Collection pauses while the lifecycle is below STARTED, so phase changes made in the
    // background show up when the screen is visible again.
    val phase by model.state.collectAsStateWithLifecycle()
    // The effect is keyed on the model, so it reruns only when a different model instance is
    // passed in.
    LaunchedEffect(model) {
        // Reading state.value directly means a model that has already left Loading is not loaded
        // again when this screen re-enters composition.
        if (model.state.value == GroupJoinModel.Phase.Loading) model.load()
    }
    // Only a Ready phase carries a preview, so during Loading, Unavailable and Problem the header
    // falls back to the group wording.
    val channel = (phase as? GroupJoinModel.Phase.Ready)?.preview?.room?.kind ==
        GroupInviteLinkPreviewRoomKind.Channel

    Column(Modifier.fillMaxSize().background(Palette.canvas)) {
        ScreenHeader(
            text(
                if (channel) StringKeys.authGroupInviteChannel
                else StringKeys.authGroupInviteGroup,
            ),
        )
        // weight(1f) is a ColumnScope modifier, so it must be built inside the Column; it makes
        // whichever body is chosen fill the space below the header.
        val body = Modifier.weight(1f).fillMaxWidth()
        // Binding the phase to a local lets the Problem and Ready branches smart-cast, which the
        // delegated phase property does not allow.
        when (val current = phase) {
            GroupJoinModel.Phase.Loading ->
                LoadingState(text(StringKeys.authGroupInviteLoading), body)

            GroupJoinModel.Phase.Unavailable -> EmptyState(
                icon = IconName.LINK,
                title = text(StringKeys.authGroupInviteUnavailableTitle),
                testId = "join-unavailable",
                modifier = body,
                message = text(StringKeys.authGroupInviteUnavailableBody),
            )

            is GroupJoinModel.Phase.Problem -> JoinProblem(
                problem = current,
                model = model,
                leave = leave,
                modifier = body,
            )

            is GroupJoinModel.Phase.Ready -> JoinInvitation(
                ready = current,
                model = model,
                modifier = body,
            )
        }
    }
}

@Composable
private fun JoinInvitation(
    ready: GroupJoinModel.Phase.Ready,
    model: GroupJoinModel,
    modifier: Modifier,
) {
    // Tied to this composable's composition, so a join still running is cancelled if the
    // invitation leaves the screen.
    val scope = rememberCoroutineScope()
    val channel = ready.preview.room.kind == GroupInviteLinkPreviewRoomKind.Channel
    Column(modifier = modifier.verticalScroll(rememberScrollState())) {
        Column(
            modifier = Modifier.formColumn().padding(Spacing.step4),
            verticalArrangement = Arrangement.spacedBy(Spacing.step5),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            JoinSummary(ready.preview, channel)
            // A failed join stays in the Ready phase with a failure attached, so the error appears
            // above the same button and the person can try again.
            ready.failure?.let { failure ->
                Banner(
                    text = LocalLocalizer.current.message(failure),
                    testId = "join-failure",
                    tone = BannerTone.Error,
                )
            }
            // Progress comes back as ready.joining, which is passed on as the button's busy flag.
            LifeOSButton(
                title = text(
                    if (channel) StringKeys.authGroupInviteSubscribe
                    else StringKeys.authGroupInviteJoin,
                ),
                testId = "join-submit",
                onClick = { scope.launch { model.join() } },
                busy = ready.joining,
                fullWidth = true,
            )
            ExpiryNote(ready.preview.expiresAt)
        }
    }
}

@Composable
private fun JoinSummary(
    preview: GroupInviteLinkPreview,
    channel: Boolean,
) {
    val room = preview.room
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AvatarStamp(
            content = AvatarContent.Lifeos,
            size = AvatarSize.Xxl,
        )
        LifeOSText(
            text = text(
                if (channel) StringKeys.authGroupInviteChannel
                else StringKeys.authGroupInviteGroup,
            ),
            style = TextStyle.TitleL,
            color = Palette.ink,
            textAlign = TextAlign.Center,
        )
        // memberCount is converted to Int for the count placeholder; channels use the subscribers
        // string while groups reuse the conversation header's members string.
        val audience = text(
            if (channel) StringKeys.authGroupInviteSubscribers
            else StringKeys.conversationHeadMembers,
            mapOf("count" to room.memberCount.toInt()),
        )
        val inviter = text(
            StringKeys.authGroupInviteInviter,
            mapOf("name" to preview.inviter.displayName),
        )
        // Audience and inviter are joined with a middle dot so they fit on a single secondary
        // line.
        LifeOSText(
            text = "$audience · $inviter",
            style = TextStyle.Body,
            color = Palette.inkSecondary,
            textAlign = TextAlign.Center,
        )
    }
}

@Composable
private fun ExpiryNote(expiresAt: String) {
    // Instant.parse accepts only ISO-8601 instants in UTC, such as the form ending in Z. Any other
    // string makes the note return without rendering anything, before rememberTimeFormat is
    // reached.
    val instant = runCatching { Instant.parse(expiresAt) }.getOrNull() ?: return
    val formatter = rememberTimeFormat()
    LifeOSText(
        text = text(
            StringKeys.authGroupInviteExpires,
            mapOf("date" to formatter.shortStamp(instant)),
        ),
        style = TextStyle.CaptionRegular,
        color = Palette.inkMuted,
        textAlign = TextAlign.Center,
    )
}

/**
 * Error banner for a failed check, with a retry when the failure allows one
 * and a button that leaves the invite.
 */
@Composable
private fun JoinProblem(
    problem: GroupJoinModel.Phase.Problem,
    model: GroupJoinModel,
    leave: () -> Unit,
    modifier: Modifier,
) {
    // Retry coroutines are bound to this panel and are cancelled if it leaves composition.
    val scope = rememberCoroutineScope()
    Column(modifier = modifier.verticalScroll(rememberScrollState())) {
        Column(
            modifier = Modifier.formColumn().padding(Spacing.step4),
            verticalArrangement = Arrangement.spacedBy(Spacing.step4),
        ) {
            Banner(
                text = LocalLocalizer.current.message(problem.failure),
                testId = "join-problem",
                tone = BannerTone.Error,
            )
            // Retry appears only when the failure says one may help, and it reruns load(), the
            // same path the initial effect uses.
            if (problem.failure.mayOfferRetry) {
                LifeOSButton(
                    title = text(StringKeys.commonRetry),
                    testId = "join-retry",
                    onClick = { scope.launch { model.load() } },
                    kind = ButtonKind.Secondary,
                    fullWidth = true,
                )
            }
            // This button is shown for every problem, whether or not retry is offered, so the
            // person always has a way out of the invite.
            LifeOSButton(
                title = text(StringKeys.authInvitationToLifeOs),
                testId = "join-to-lifeos",
                onClick = leave,
                fullWidth = true,
            )
        }
    }
}
