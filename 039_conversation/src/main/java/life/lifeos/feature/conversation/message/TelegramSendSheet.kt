/*
 * Shows a full-height sheet for picking the Telegram chat a message is sent to, and draws
 * everything from `send.state`. The outer composable renders nothing until the state carries a
 * message. The body then moves through three stages by the accounts list: loading, not connected,
 * and ready. In the ready stage an account switcher, a search field and an error line sit above
 * the target list. Every user action (close, connect, choose, query, retry, send, more) goes to
 * `TelegramSend`, and any visible change has to come back through its state.
 */
package life.lifeos.feature.conversation.message

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import life.lifeos.core.contracts.TelegramAccountSummary
import life.lifeos.core.contracts.TelegramPeerKind
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.RowSkeletons
import life.lifeos.core.designsystem.SearchField
import life.lifeos.core.designsystem.SegmentedControl
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.SheetStyle
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TabItem
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.connection.OfflineNotice
import life.lifeos.core.featurekit.telegram.dialogTitle
import life.lifeos.core.featurekit.telegram.offline
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.telegramText
import life.lifeos.feature.conversation.model.TelegramSend
import life.lifeos.feature.conversation.model.TelegramSendState

/** The "Send to Telegram" target sheet. */
@Composable
fun TelegramSendSheet(send: TelegramSend) {
    val state by send.state.collectAsStateWithLifecycle()
    // Returning before `LifeOSSheet` keeps the sheet out of composition entirely, so it exists
    // only while a message is present.
    if (state.message == null) return
    LifeOSSheet(
        onDismiss = send::close,
        modifier = Modifier.testTag("telegram-send"),
        style = SheetStyle(expanded = true),
        head = SheetHead(
            title = text(StringKeys.chatSendToTelegramTitle),
            closeTestId = "telegram-send-close",
        ),
    ) {
        TelegramSendBody(state, send)
    }
}

@Composable
internal fun ColumnScope.TelegramSendBody(state: TelegramSendState, send: TelegramSend) {
    val accounts = state.accounts
    // A null list means accounts are not yet known, so skeleton rows show. An empty list is a
    // separate, settled case handled below.
    if (accounts == null) {
        RowSkeletons(
            label = text(StringKeys.chatSendToTelegramLoading),
            modifier = Modifier.testTag("telegram-send-loading"),
        )
        return
    }
    if (accounts.isEmpty()) {
        EmptyState(
            icon = IconName.TELEGRAM_OUTLINE,
            title = text(StringKeys.chatSendToTelegramErrorsNotConnected),
            testId = "telegram-send-not-connected",
            actionTitle = text(StringKeys.chatSendToTelegramConnect),
            onAction = send::connect,
            modifier = Modifier.weight(1f),
        )
        return
    }

    // The switcher appears only with two or more accounts and a selected id. Otherwise it is
    // skipped and search still shows.
    if (accounts.size > 1 && state.accountId != null) {
        AccountChoice(accounts, state.accountId, send::choose)
    }
    SearchField(
        placeholder = text(StringKeys.chatSendToTelegramSearch),
        text = state.query,
        onTextChange = send::query,
        testId = "telegram-send-search",
        modifier = Modifier.padding(Spacing.step4, Spacing.step2),
    )
    // The error line is added above the targets rather than replacing them, so earlier results
    // stay usable.
    state.error?.let {
        InlineStatus(
            text = it,
            tone = InlineStatusTone.Error,
            modifier = Modifier.padding(Spacing.step4, Spacing.step2)
                .testTag("telegram-send-error"),
        )
    }
    // `weight(1f)` gives the targets the column's leftover height, which bounds the `LazyColumn`'s
    // `fillMaxSize` inside it.
    Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        Targets(state, send)
    }
}

@Composable
private fun AccountChoice(
    accounts: List<TelegramAccountSummary>,
    selection: String,
    onSelect: (String) -> Unit,
) {
    // Each account becomes a tab keyed by `accountId` and labelled with its display name. It falls
    // back to the id when `account` is null.
    SegmentedControl(
        items = accounts.map { TabItem(it.accountId, it.account?.displayName ?: it.accountId) },
        selection = selection,
        onSelect = onSelect,
        testId = "telegram-send-account",
        modifier = Modifier.padding(Spacing.step4, Spacing.step2),
    )
}

@Composable
private fun Targets(state: TelegramSendState, send: TelegramSend) {
    val localizer = LocalLocalizer.current
    val found = state.found
    val rows = state.targets
    // The order decides the view. Loading wins, then offline failures, then other failures, and
    // each failure takes over only when there are no rows. For example, an offline failure with
    // three rows still shows the list.
    when {
        found.loading -> {
            RowSkeletons(
                label = text(StringKeys.chatSendToTelegramLoading),
                modifier = Modifier.testTag("telegram-send-loading"),
            )
        }

        found.failure?.offline == true && rows.isEmpty() -> {
            OfflineNotice(testId = "telegram-send-offline", retry = { send.retry() })
        }

        found.failure != null && rows.isEmpty() -> {
            // The message prefers the refusal text over the error text. The retry button appears
            // only when `mayOfferRetry` is true.
            val failure = found.failure
            EmptyState(
                icon = IconName.ALERT,
                title = text(StringKeys.telegramChatsFailed),
                testId = "telegram-send-failed",
                message = failure?.refusal?.let { telegramText(localizer, it) }
                    ?: failure?.error?.let { localizer.message(it) },
                actionTitle = if (failure?.mayOfferRetry == true) text(StringKeys.telegramChatsRetry) else null,
                onAction = { send.retry() },
                actionIcon = IconName.REFRESH,
            )
        }

        // Zero rows with more pages pending is not shown as empty. That case falls through to the
        // list, whose "more" item then asks for the next page.
        rows.isEmpty() && !found.hasMore -> {
            EmptyState(
                icon = IconName.SEARCH,
                title = text(StringKeys.chatSendToTelegramEmpty),
                testId = "telegram-send-empty",
            )
        }

        else -> {
            LazyColumn(
                modifier = Modifier.fillMaxSize().testTag("telegram-send-targets"),
            ) {
                // Rows are keyed by `peer`, so each peer must appear once because `LazyColumn`
                // needs unique keys. Rows are disabled while `state.sending` is non-null, which
                // blocks a second send.
                items(rows, key = { it.peer }) { dialog ->
                    ListRow(
                        title = localizer.dialogTitle(dialog),
                        testId = "telegram-send-target",
                        onClick = { send.send(dialog) },
                        sub = if (dialog.saved == true) {
                            // Saved dialogs get no subtitle. Others show `@username`, or the kind
                            // label when there is no username.
                            null
                        } else {
                            dialog.username?.let { "@$it" } ?: text(kindKey(dialog.kind))
                        },
                        leading = RowLeading.Avatar(send.avatarOf(dialog)),
                        enabled = state.sending == null,
                    )
                }
                // The effect is keyed on `dialogs.size`, so it fires once per list size. If a new
                // page arrives while the item is still visible, it fires again; with an unchanged
                // size it does not repeat.
                if (found.hasMore) {
                    // Reaching the end of the list asks for the next page.
                    item("more") { LaunchedEffect(found.dialogs.size) { send.more() } }
                }
            }
        }
    }
}

/**
 * Group, Supergroup and every Unknown kind share the group label. Because this `when` returns a
 * value without an else, any new kind must be added here before it compiles.
 */
private fun kindKey(kind: TelegramPeerKind) = when (kind) {
    TelegramPeerKind.User -> StringKeys.telegramChatKindUser
    TelegramPeerKind.Bot -> StringKeys.telegramChatKindBot
    TelegramPeerKind.Channel -> StringKeys.telegramChatKindChannel
    TelegramPeerKind.Group, TelegramPeerKind.Supergroup, is TelegramPeerKind.Unknown ->
        StringKeys.telegramChatKindGroup
}
