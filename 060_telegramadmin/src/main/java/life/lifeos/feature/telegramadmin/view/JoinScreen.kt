/*
 * Lets the user join a Telegram chat from an invite link through a single button: the first submit
 * checks the link, and the next submit joins. JoinScreen builds a JoinModel for the route's
 * account and link, collects its state and hands it, with callbacks, to JoinView, which draws only
 * from that state. joinAction turns the same state into the one bar action and its label. Every
 * action runs the same submit, which chooses between check and join by whether a preview exists. A
 * join that returns a result closes this screen and opens the chat it names.
 */
package life.lifeos.feature.telegramadmin.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.TelegramPeerKind
import life.lifeos.core.designsystem.ActionBarItem
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.FormSubmitBar
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.formColumn
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.ScreenHeader
import life.lifeos.core.featurekit.avatarOf
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.navigation.TelegramChatRoute
import life.lifeos.core.navigation.TelegramInviteJoinRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.telegramadmin.model.JoinModel
import life.lifeos.feature.telegramadmin.model.JoinStage
import life.lifeos.feature.telegramadmin.model.JoinState
import life.lifeos.feature.telegramadmin.model.LiveJoinPorts

/**
 * Joining a chat from an invite link. The user enters the link, the app checks it and shows the
 * chat it leads to, and a successful join opens that chat.
 */
@Composable
fun JoinScreen(route: TelegramInviteJoinRoute) {
    val services = LocalAppServices.current
    // The account is kept across recompositions while the account id stays the same; a new id
    // gives a new account and, through the key below, a new model.
    val account = remember(route.accountId) { services.telegram.accountOf(route.accountId) }
    // Changing the account or the link drops the old model and its state, and the LaunchedEffect
    // keyed on the model then runs again for the new one.
    val model = remember(account, route.link) { JoinModel(LiveJoinPorts(account), services.localizer, route.link) }
    val state by model.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // A link that came with the route is checked as soon as the screen opens.
    LaunchedEffect(model) { if (route.link != null) model.check() }
    // The check-or-join choice reads state when the coroutine runs, so it follows the latest
    // collected state.
    fun submit() {
        scope.launch {
            // Without a preview there is nothing to join yet. The tap runs the check instead,
            // which is also the path for a link typed after the screen opened.
            if (state.preview == null) {
                model.check()
                return@launch
            }
            // A null result leaves the screen open with whatever state the model set. Going back
            // before opening puts the chat in place of this screen, and nothing happens if there
            // is no navigator.
            model.join()?.let {
                services.navigator?.back()
                services.navigator?.open(TelegramChatRoute(it, accountId = route.accountId), RoutePresentation.Primary)
            }
        }
    }
    JoinView(
        state = state,
        link = model::link,
        submit = ::submit,
        avatar = { account.avatarOf(null, it, it) },
    )
}

/** The join screen: one input, and — once the invite is checked — the card of the chat it leads to. */
@Composable
fun JoinView(
    state: JoinState,
    link: (String) -> Unit,
    submit: () -> Unit,
    avatar: (String) -> AvatarContent,
) {
    // Any stage at all, whether checking or joining, counts as work in progress: the field is
    // disabled and the bar shows busy until the model clears the stage.
    val locked = state.stage != null
    Column(Modifier.fillMaxSize().background(Palette.canvas)) {
        ScreenHeader(title = text(StringKeys.telegramInviteJoinTitle))
        Column(
            Modifier.weight(1f).fillMaxWidth().formColumn().padding(Spacing.step4),
            verticalArrangement = Arrangement.spacedBy(Spacing.step4),
        ) {
            LabeledField(label = text(StringKeys.telegramInviteJoinField)) {
                LifeOSTextField(
                    placeholder = text(StringKeys.telegramInviteJoinField),
                    text = state.link,
                    onTextChange = link,
                    testId = "telegram-invite-join-field",
                    error = state.failure,
                    enabled = !locked,
                )
            }
            // Only checking gets its own status line; joining shows up through the bar's label and
            // busy state.
            if (state.stage == JoinStage.Checking) {
                InlineStatus(text(StringKeys.telegramInviteJoinChecking), tone = InlineStatusTone.Loading)
            }
            state.preview?.let { preview ->
                InviteCard(preview = preview, avatar = avatar(preview.title))
            }
            // Once a request is sent, joinAction returns null and the bar goes away, so this line
            // is the only feedback left.
            if (state.requested) {
                InlineStatus(
                    text(StringKeys.errorsTelegramJoinRequested),
                    Modifier.testTag("telegram-invite-join-requested"),
                    InlineStatusTone.Status,
                )
            }
        }
        // The bar is enabled only while the field holds non-blank text, whatever the action.
        joinAction(state, submit)?.let {
            FormSubmitBar(primary = it, busy = locked, enabled = state.link.isNotBlank())
        }
    }
}

/**
 * The one action the screen offers, and its label: check the link, open the chat (already a
 * member), nothing once a join request is sent, or the join that fits the kind of chat.
 */
@Composable
private fun joinAction(
    state: JoinState,
    submit: () -> Unit,
): ActionBarItem? {
    val invite = state.preview
        ?: return ActionBarItem(title = text(StringKeys.telegramInviteJoinCheck), testId = "telegram-invite-join-check", onClick = submit)
    // A preview with a peer gets the open label, but its tap still goes to submit, which calls
    // model.join() because a preview exists.
    if (invite.peer != null) {
        return ActionBarItem(title = text(StringKeys.telegramInviteJoinOpen), testId = "telegram-invite-join-open", onClick = submit)
    }
    if (state.requested) return null
    val label =
        when {
            state.stage == JoinStage.Joining -> StringKeys.telegramInviteJoinJoining
            invite.requestApproval -> StringKeys.telegramInviteJoinRequest
            invite.peerKind == TelegramPeerKind.Channel -> StringKeys.telegramInviteJoinJoinChannel
            else -> StringKeys.telegramInviteJoinJoinGroup
        }
    // Every join label shares one test id, and only the title changes.
    return ActionBarItem(title = text(label), testId = "telegram-invite-join-submit", onClick = submit)
}
