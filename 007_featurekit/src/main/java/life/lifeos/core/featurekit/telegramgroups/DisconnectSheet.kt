/*
 * Renders a confirmation sheet for disconnecting a Telegram group binding and sends the disconnect
 * request. DisconnectSheet owns a BindingCommand for the current binding id, collects its state
 * and builds a confirm callback. DisconnectSheetFrame holds no state of its own and only renders
 * that state. On confirm, the frame passes the sheet's close function to the callback, which
 * launches the command and calls close only when the command returns a non-null result. While the
 * state is busy, the sheet cannot be dismissed and cancel is disabled.
 */
package life.lifeos.core.featurekit.telegramgroups

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.DisconnectTelegramGroupBinding
import life.lifeos.core.contracts.TelegramGroupBinding
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.LocalSheetKind
import life.lifeos.core.designsystem.SheetFooter
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.SheetKind
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.gutter
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys

/**
 * Confirm sheet for disconnecting a Telegram group binding. It shows the command's failure, if
 * any. Confirming calls `disconnect` with the key supplied by [BindingCommand] and closes the
 * sheet on success.
 */
@Composable
fun DisconnectSheet(
    binding: TelegramGroupBinding,
    groupTitle: String,
    parts: TelegramGroupParts,
    onClose: () -> Unit,
) {
    val bindingId = binding.bindingId
    // Keyed on bindingId, so showing a different binding creates a new command with fresh state,
    // while recompositions reuse the same one. A change to parts alone keeps the existing command.
    val command = remember(bindingId) {
        BindingCommand(BindingCommand.Kind.Disconnect, parts)
    }
    val state by command.state.collectAsStateWithLifecycle()
    // Work launched here belongs to this composition's scope and is cancelled when the sheet
    // leaves composition.
    val scope = rememberCoroutineScope()
    // The keys rebuild the lambda when scope, command, binding or parts change, so it never
    // captures stale values.
    val confirm = remember<(Function0<Unit>) -> Unit>(scope, command, binding, parts) {
        { closeSheetAfterSuccess: () -> Unit ->
            scope.launch {
                // The command supplies the key to send, and that key becomes the request's
                // clientRequestId. The binding id is passed as the intent.
                val result = command.run(
                    intent = binding.bindingId,
                    send = { key ->
                        parts.groups.api.disconnect(
                            binding.bindingId,
                            DisconnectTelegramGroupBinding(clientRequestId = key),
                        )
                    },
                )
                // A null result leaves the sheet open, so the frame keeps showing the command's
                // state.
                if (result != null) {
                    closeSheetAfterSuccess()
                }
            }
            // Returns Unit explicitly rather than the Job from launch, matching the declared
            // callback type.
            Unit
        }
    }
    DisconnectSheetFrame(groupTitle = groupTitle, state = state, onConfirm = confirm, onClose = onClose)
}

/**
 * Stateless disconnect-sheet frame. [onConfirm] receives a callback that closes the sheet.
 */
@Composable
fun DisconnectSheetFrame(
    groupTitle: String,
    state: BindingCommandState,
    onConfirm: (closeSheetAfterSuccess: () -> Unit) -> Unit,
    onClose: () -> Unit,
) {
    // Falls back to SheetKind.Sheet when no sheet kind is provided, and the gutter padding follows
    // from that kind.
    val kind: SheetKind = LocalSheetKind.current ?: SheetKind.Sheet
    val gutter = kind.gutter
    val head = SheetHead(
        title = text(
            StringKeys.telegramGroupDisconnectTitle,
            mapOf("name" to groupTitle),
        ),
        closeTestId = "telegram-group-disconnect-close",
    )
    // Outside dismissal is turned off while the command is busy.
    LifeOSSheet(
        onDismiss = onClose,
        modifier = Modifier.testTag("telegram-group-disconnect-sheet"),
        head = head,
        dismissible = !state.busy,
    ) { sheet ->
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = gutter),
            verticalArrangement = Arrangement.spacedBy(Spacing.step3),
            horizontalAlignment = Alignment.Start,
        ) {
            // The failure message appears only when the state has one, localized through the
            // current localizer.
            LifeOSText(text(StringKeys.telegramGroupDisconnectBody), TextStyle.Body)
            state.failure?.let { failure ->
                InlineStatus(
                    text = LocalLocalizer.current.message(failure),
                    modifier = Modifier.testTag("telegram-group-disconnect-error"),
                    tone = InlineStatusTone.Error,
                )
            }
        }
        SheetFooter {
            // Cancel is both disabled and guarded in its click handler while busy, so a click
            // delivered during busy does nothing.
            LifeOSButton(
                title = text(StringKeys.commonCancel),
                kind = ButtonKind.Secondary,
                testId = "telegram-group-disconnect-cancel",
                modifier = Modifier.weight(1f),
                fullWidth = true,
                enabled = !state.busy,
                onClick = { if (!state.busy) sheet.close() },
            )
            // The label switches to the in-progress text while busy. The click hands over
            // sheet::close instead of onClose, so a successful run closes through the sheet
            // itself.
            LifeOSButton(
                title = text(
                    if (state.busy) StringKeys.telegramGroupDisconnecting
                    else StringKeys.telegramGroupDisconnect,
                ),
                kind = ButtonKind.Danger,
                testId = "telegram-group-disconnect-confirm",
                modifier = Modifier.weight(1f),
                busy = state.busy,
                fullWidth = true,
                onClick = { onConfirm(sheet::close) },
            )
        }
    }
}
