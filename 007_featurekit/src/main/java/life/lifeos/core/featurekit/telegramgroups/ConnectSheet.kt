/*
 * ConnectSheet lets the user pick an agent for a Telegram peer and then creates a group binding
 * for it. It keeps one choice object and one command object per peer and collects their state. It
 * takes the account from the target, or from an overview feed that it follows only while no
 * account id is set. Its submit action asks for AI consent, runs the command that calls the groups
 * API, and closes the sheet only when the result is non-null. ConnectSheetFrame draws the agent
 * chooser and footer and ignores close requests while the command is busy.
 */
package life.lifeos.core.featurekit.telegramgroups

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.CreateTelegramGroupBinding
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.SheetStyle
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.TelegramOverview
import life.lifeos.core.telegram.TelegramOverviewFeed

@Composable
fun ConnectSheet(
    target: ConnectTarget,
    parts: TelegramGroupParts,
    onClose: () -> Unit,
) {
    val peer = target.peer
    // Both objects are keyed on the peer, so a different peer gets fresh choice and command state,
    // while changes to other target fields keep the existing ones.
    val choice = remember(peer) {
        ConnectChoice(parts, target.agentId)
    }
    val command = remember(peer) {
        BindingCommand(BindingCommand.Kind.Connect, parts)
    }
    val state = choice.state.collectAsStateWithLifecycle()
    val commandState = command.state.collectAsStateWithLifecycle()
    val account = DialogAccount.of(
        target.accountId,
        rememberOverview(target),
    )
    val scope = rememberCoroutineScope()
    // Keyed on the choice instance, so start runs once for each remembered choice rather than on
    // every recomposition.
    LaunchedEffect(choice) {
        choice.start()
    }
    val chooseAgent = remember(choice) {
        choice::chooseAgent
    }
    // The sheet's close is passed in when submit is called, so the sheet is dismissed only after a
    // run that succeeds.
    val submit = remember(account, state, target, scope, parts, command) {
        { close: () -> Unit ->
            val accountId = account.accountId
            // Without an account id, submit does nothing and the sheet stays open.
            if (accountId != null) {
                // The command supplies the key, and state.value.agentId is read only when the
                // command calls this function, so it uses the agent chosen at that point.
                val input: (String) -> CreateTelegramGroupBinding = { key ->
                    CreateTelegramGroupBinding(
                        accountId,
                        state.value.agentId,
                        key,
                        target.peer,
                    )
                }
                scope.launch {
                    // Nothing is sent until the user has agreed to AI processing.
                    if (parts.aiConsent.ensure()) {
                        // Read inside the launched coroutine, so it reflects the intent at submit
                        // time.
                        val s = "${target.peer}:${state.value.intent}"
                        val result = command.run(s) { key ->
                            val api = parts.groups.api
                            api.create(input(key))
                        }
                        // A null result leaves the sheet open so the user can try again.
                        if (result != null) {
                            close()
                        }
                    }
                }
            }
        }
    }
    ConnectSheetFrame(
        target,
        ConnectSheetView(state.value, account, commandState.value, target.botUsername),
        ConnectSheetCalls(chooseAgent, submit),
        onClose,
    )
}

@Composable
fun ConnectSheetFrame(
    target: ConnectTarget,
    view: ConnectSheetView,
    calls: ConnectSheetCalls,
    onClose: () -> Unit,
) {
    val busy = view.command.busy
    val head = SheetHead(
        text(StringKeys.telegramGroupSheetTitle),
        target.title,
        closeTestId = "telegram-group-connect-close",
    )
    LifeOSSheet(
        onClose,
        Modifier.testTag("telegram-group-connect-sheet"),
        SheetStyle(expanded = true),
        head,
        !busy,
    ) { sheet ->
        Column(
            modifier = Modifier
                .weight(1f, false)
                .verticalScroll(rememberScrollState())
                .fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(Spacing.step3),
            horizontalAlignment = Alignment.Start,
        ) {
            AgentChoice(view.choice, busy, calls.onAgent)
        }
        val submit = remember(calls, sheet) {
            {
                calls.submit(sheet::close)
            }
        }
        // Because busy is a remember key, this lambda is rebuilt when busy changes and refuses to
        // close during a run.
        val close = remember(busy, sheet) {
            {
                if (!busy) {
                    sheet.close()
                }
            }
        }
        ConnectFooter(view, submit, close)
    }
}

@Composable
private fun rememberOverview(target: ConnectTarget): TelegramOverview {
    val overview = target.overview
    // The overview feed is only followed while no account is chosen yet.
    val feed = if (overview != null && target.accountId == null) {
        overview
    } else {
        null
    }
    // An empty fallback flow is remembered so recompositions without a feed reuse the same flow
    // instead of creating a new one each time.
    val flow = remember {
        MutableStateFlow(TelegramOverview())
    }
    val state: StateFlow<TelegramOverview> = feed?.state ?: flow
    val overviewState = state.collectAsStateWithLifecycle()
    // These effects exist only while a feed is followed; once the feed becomes null, for example
    // after an account id is set, the DisposableEffect leaves composition and stops the feed.
    if (feed != null) {
        LaunchedEffect(feed) {
            feed.start()
        }
        DisposableEffect(feed) {
            onDispose {
                feed.stop()
            }
        }
    }
    return overviewState.value
}
