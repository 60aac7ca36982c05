/*
 * Renders one Telegram group binding as a status row followed by up to three action rows, each
 * gated by the binding's state. BindingStatuses.of supplies the status row's title, subtitle and
 * error flag. The check row appears only while Inviting. The reconnect row appears only for
 * BotRemoved or Disconnected, and only when a reconnect callback is given. The disconnect row
 * appears whenever TelegramGroupBindingLookup.isLive accepts the binding.
 */
package life.lifeos.core.featurekit.telegramgroups

import androidx.compose.runtime.Composable
import life.lifeos.core.contracts.TelegramGroupBinding
import life.lifeos.core.contracts.TelegramGroupBindingState
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.RowTone
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.TelegramGroupBindingLookup

/**
 * A binding's status row plus the matching action — re-check while inviting, reconnect once the
 * bot was removed or the link dropped, disconnect while it is live.
 */
@Composable
fun BindingRows(
    binding: TelegramGroupBinding,
    names: BindingNames,
    calls: BindingRowCalls,
) {
    // Read here because BindingStatuses.of is not composable and cannot read the composition local
    // itself.
    val localizer = LocalLocalizer.current
    val status = BindingStatuses.of(
        localizer = localizer,
        state = binding.state,
        failure = binding.failure,
        names = names,
    )
    // Display only, since onClick is null; an error status, such as Inviting with a failure,
    // paints it Danger.
    ListRow(
        title = status.title,
        testId = "telegram-group-status",
        onClick = null,
        sub = status.sub,
        leading = RowLeading.Icon(IconName.USER_BOT),
        tone = if (status.error) RowTone.Danger else RowTone.Default,
    )

    if (binding.state == TelegramGroupBindingState.Inviting) {
        ListRow(
            title = StringKeys.telegramGroupCheck.text(),
            testId = "telegram-group-check",
            onClick = calls.onCheck,
            leading = RowLeading.Icon(IconName.REFRESH),
        )
    }
    // Migrated is shown as disconnected, yet it is not offered a reconnect row.
    val reconnectable = binding.state == TelegramGroupBindingState.BotRemoved ||
        binding.state == TelegramGroupBindingState.Disconnected
    // A null onReconnect hides the row even for a reconnectable state.
    calls.onReconnect?.takeIf { reconnectable }?.let { onReconnect ->
        ListRow(
            title = StringKeys.telegramGroupReconnect.text(),
            testId = "telegram-group-reconnect",
            onClick = onReconnect,
            sub = StringKeys.telegramGroupReconnectSub.text(),
            leading = RowLeading.Icon(IconName.AGENT_PLUS),
        )
    }
    // Liveness is decided by the lookup, not by a state check here.
    if (TelegramGroupBindingLookup.isLive(binding)) {
        ListRow(
            title = StringKeys.telegramGroupDisconnect.text(),
            testId = "telegram-group-disconnect",
            onClick = calls.onDisconnect,
            leading = RowLeading.Icon(IconName.LOGOUT),
            tone = RowTone.Danger,
        )
    }
}
