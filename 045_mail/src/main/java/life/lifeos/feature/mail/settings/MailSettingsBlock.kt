/*
 * Renders the mail settings block and wires its Connect and Disconnect actions to the shared mail
 * overview and a MailDisconnect helper. The overview is started when the block enters composition
 * and stopped when it leaves, and its state feeds the settings content. Disconnecting takes two
 * steps: the content's disconnect action calls ask on the helper, and the helper's state then
 * drives the confirmation dialog until the user confirms or cancels.
 */
package life.lifeos.feature.mail.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.ConfirmDialog
import life.lifeos.core.designsystem.DialogAction
import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.mail.MailServices
import life.lifeos.feature.mail.list.rememberMailConnect
import life.lifeos.feature.mail.overview.MailOverview

/** The "Mail" settings block: settings content with Connect and Disconnect, plus the disconnect confirmation dialog. */
@Composable
fun MailSettingsBlock(services: MailServices, overview: MailOverview) {
    val state by overview.state.collectAsStateWithLifecycle()
    // Keyed on both inputs, so the helper and its pending confirmation survive recomposition and
    // are rebuilt only when services or overview change.
    val disconnect = remember(services, overview) { MailDisconnect(services, overview) }
    val asking by disconnect.state.collectAsStateWithLifecycle()
    // This scope is tied to the composition, so ask and confirm work launched from the buttons is
    // cancelled when the block leaves composition.
    val scope = rememberCoroutineScope()
    LaunchedEffect(overview) { overview.start() }
    DisposableEffect(overview) { onDispose { overview.stop() } }
    val connect = rememberMailConnect(services, overview)
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.step3)) {
        MailSettingsContent(state, MailSettingsActions(connect, disconnect = { scope.launch { disconnect.ask(it) } }))
        DisconnectDialog(asking, disconnect, scope)
    }
}

@Composable
private fun DisconnectDialog(asking: DisconnectState, disconnect: MailDisconnect, scope: CoroutineScope) {
    // When nothing is being confirmed, the dialog is not shown at all.
    val target = asking.confirming ?: return
    // No consequences and no longer preparing means loading failed: the confirm button turns into Retry.
    val offerRetry = asking.consequences == null && !asking.preparing
    // Busy is checked before Retry, so a disconnect in flight shows the progress label.
    val confirmLabel = when {
        asking.busy -> StringKeys.mailSettingsDisconnecting
        offerRetry -> StringKeys.commonRetry
        else -> StringKeys.mailSettingsDisconnect
    }
    // The message prefers a failure, then the consequences, and shows a loading text while neither
    // has arrived.
    ConfirmDialog(
        text = DialogText(title = text(StringKeys.mailSettingsDisconnect), message = (asking.failure ?: asking.consequences) ?: text(StringKeys.mailSettingsDisconnectLoading)),
        confirm = DialogAction(text(confirmLabel), "mail-disconnect-confirm", { scope.launch { disconnect.confirm() } }, !offerRetry),
        cancel = DialogAction(text(StringKeys.commonCancel), "mail-disconnect-cancel", onClick = disconnect::cancel),
        modifier = Modifier.testTag("mail-disconnect-dialog-${target.id}"),
    )
}
