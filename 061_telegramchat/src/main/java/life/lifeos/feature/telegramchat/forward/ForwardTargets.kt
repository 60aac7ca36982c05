/*
 * Draws the forward sheet from one ForwardTargetsView by checking its state in a fixed order, so
 * only one body shows at a time. Taps on rows, the retry button and the paging trigger are all
 * passed on through the callbacks in ForwardTargetActions. The avatarOf function supplies each
 * row's avatar.
 */
package life.lifeos.feature.telegramchat.forward

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.contracts.TelegramPeerKind
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.RowSkeletons
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.connection.OfflineNotice
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.telegram.dialogTitle
import life.lifeos.core.featurekit.telegram.offline
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.telegramText

/**
 * The forward sheet's body: a loading skeleton, the offline notice, the
 * could-not-load card with an optional retry, the empty notice, or the list
 * of targets.
 */
@Composable
internal fun ForwardTargets(
    view: ForwardTargetsView,
    avatarOf: (TelegramDialog) -> AvatarContent,
    actions: ForwardTargetActions,
) {
    val l = LocalLocalizer.current
    with(view) {
        // Order matters. Loading wins over everything else. A failure replaces the body only while
        // rows is empty, so a failed later page keeps the rows already shown. The offline check
        // must come before the general failure check, because an offline failure would match both.
        when {
            found.loading ->
                RowSkeletons(
                    text(StringKeys.telegramChatForwardLoading),
                    Modifier.testTag("telegram-forward-loading"),
                )
            found.failure?.offline == true && rows.isEmpty() ->
                OfflineNotice("telegram-forward-offline", actions.retry)
            // For the card's message, a refusal's Telegram text is used first, then the error's
            // message; if both are null, the card shows no message.
            found.failure != null && rows.isEmpty() ->
                EmptyState(
                    IconName.ALERT,
                    text(StringKeys.telegramChatsFailed),
                    "telegram-forward-failed",
                    message = found.failure?.refusal?.let { l.telegramText(it) }
                        ?: found.failure?.error?.let { l.message(it) },
                    actionTitle = if (found.failure?.mayOfferRetry == true) {
                        // The retry label appears only when mayOfferRetry is exactly true; false
                        // or an unknown value gives a null title.
                        text(StringKeys.telegramChatsRetry)
                    } else {
                        null
                    },
                    onAction = actions.retry,
                    actionIcon = IconName.REFRESH,
                )
            // If rows is empty but hasMore is true, this check fails and the list branch runs. Its
            // "more" item then asks for the next page instead of showing the empty notice.
            rows.isEmpty() && !found.hasMore ->
                EmptyState(
                    IconName.BUBBLE_ROUND,
                    text(StringKeys.telegramChatForwardEmpty),
                    "telegram-forward-empty",
                )
            else ->
                LazyColumn(Modifier.fillMaxSize().testTag("telegram-forward-targets")) {
                    // Rows are keyed by peer, so each peer must appear only once in rows, since
                    // LazyColumn rejects duplicate keys. Every row is disabled while sending is
                    // non-null.
                    items(rows, key = { it.peer }) { dialog ->
                        ListRow(
                            l.dialogTitle(dialog),
                            "telegram-forward-target",
                            onClick = { actions.pick(dialog) },
                            // Saved Messages gets no subtitle; every other dialog shows
                            // its @username or, failing that, its kind.
                            sub = when {
                                // A null saved flag is treated the same as false.
                                dialog.saved == true -> null
                                dialog.username != null -> "@${dialog.username}"
                                else -> text(dialog.kind.kindKey())
                            },
                            leading = RowLeading.Avatar(avatarOf(dialog)),
                            enabled = sending == null,
                        )
                    }
                    // Composing this item asks for the next page; keying on the dialog
                    // count asks again once a page has arrived.
                    if (found.hasMore) item(key = "more") {
                        // Example: with 20 dialogs, the effect asks for more once. When the count
                        // reaches 40, it asks again. A page that adds no dialogs leaves the count
                        // unchanged, so no new request is made.
                        LaunchedEffect(found.dialogs.size) { actions.more() }
                    }
                }
        }
    }
}

/** The string key naming a dialog's kind; groups, supergroups and unknown kinds share the group key. */
private fun TelegramPeerKind.kindKey() = when (this) {
    TelegramPeerKind.User -> StringKeys.telegramChatKindUser
    TelegramPeerKind.Bot -> StringKeys.telegramChatKindBot
    TelegramPeerKind.Channel -> StringKeys.telegramChatKindChannel
    // Unknown is matched with is because it is a type and not a single value.
    TelegramPeerKind.Group, TelegramPeerKind.Supergroup, is TelegramPeerKind.Unknown ->
        StringKeys.telegramChatKindGroup
}
