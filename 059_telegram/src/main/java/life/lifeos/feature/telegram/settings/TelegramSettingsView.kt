/*
 * Renders the Telegram settings block in Compose from an AccountBlockView snapshot and an
 * AccountBlockActions callback bundle. AccountBlockContent lays out a tagged column and section
 * card and hands the account line to AccountRow. It adds the agent-access and push switches only
 * when the status is Connected. AccountRow builds its subtitle from the same status: identity text
 * when connected, loading or unavailable text while no status exists, and otherwise a per-state
 * label from stateKey. When view.busy is set, every switch and the disconnect button are disabled.
 */
package life.lifeos.feature.telegram.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.contracts.TelegramAccountState
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

// Telegram settings block: the account row plus the agent-access and push toggles inside a
// section card, with an optional failure line below. A plain Column with no own Scaffold/TopAppBar.
@Composable
internal fun AccountBlockContent(
    accountId: String?,
    view: AccountBlockView,
    actions: AccountBlockActions,
) {
    // Held in a local so that, after the Connected check below, the rows can read status fields
    // without null checks.
    val status = view.status
    // The test tag carries the account id when there is one: "a1" gives "settings-telegram-a1",
    // and null gives "settings-telegram".
    Column(
        modifier = Modifier.testTag(accountId?.let { "settings-telegram-$it" } ?: "settings-telegram"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        SectionCard(title = view.title) {
            AccountRow(view, actions.askDisconnect)
            // With a null status or any state other than Connected, the card holds only the
            // account row.
            if (status?.state == TelegramAccountState.Connected) {
                // The agent-access row only mounts when there is an account id. On load failure
                // agentAccessEnabled is null, which leaves the row present but disabled rather
                // than guessing that access was granted.
                if (accountId != null) {
                    // The switch shows off for both false and null, and it is also disabled while
                    // the view is busy or failed.
                    ListRow(
                        text(StringKeys.telegramSettingsAgentAccess),
                        "telegram-settings-agent-access",
                        null,
                        sub = text(StringKeys.telegramSettingsAgentAccessHint),
                        trailing = RowTrailing.Switch(
                            status.agentAccessEnabled == true,
                            actions.setAgentAccess,
                        ),
                        enabled = !view.busy && !view.failed && status.agentAccessEnabled != null,
                    )
                }
                // The push row does not depend on an account id or on view.failed, and only busy
                // disables it.
                ListRow(
                    text(StringKeys.telegramSettingsPush),
                    "telegram-settings-push",
                    null,
                    sub = text(StringKeys.telegramSettingsPushHint),
                    trailing = RowTrailing.Switch(status.push, actions.setPush),
                    enabled = !view.busy,
                )
            }
        }
        // Copied to a local so the null check smart-casts it for InlineStatus.
        val failure = view.failure
        if (failure != null) {
            InlineStatus(
                failure,
                Modifier.padding(top = Spacing.step2).testTag("telegram-settings-failure"),
                InlineStatusTone.Error,
            )
        }
    }
}

@Composable
private fun AccountRow(
    view: AccountBlockView,
    askDisconnect: () -> Unit,
) {
    val status = view.status
    // Identity is non-null only for a Connected status that carries an account. A Connected status
    // without an account falls to the else branch, where stateKey turns Connected into the
    // not-connected text.
    val identity = (status?.takeIf { it.state == TelegramAccountState.Connected })?.account
    val stateText =
        when {
            identity != null -> {
                // Nulls are dropped before joining. displayName "Sam" with username "sam" gives
                // "Sam · @sam", only a username gives "@sam", and neither gives an empty name.
                val name =
                    listOfNotNull(identity.displayName, identity.username?.let { "@$it" })
                        .joinToString(" \u00B7 ")
                text(StringKeys.telegramSettingsConnectedAs, mapOf("name" to name))
            }
            status == null ->
                text(
                    // A failed load shows an unavailable message rather than the loading text.
                    if (view.failed) StringKeys.errorsTelegramMediaUnavailable else StringKeys.telegramSettingsLoading,
                )
            else -> text(stateKey(status.state))
        }
    // Resolved here, outside the custom trailing lambda, and captured by it.
    val disconnect = text(StringKeys.nativeSourcesDisconnect)
    ListRow(
        text(StringKeys.telegramSettingsTitle),
        "telegram-settings-state",
        null,
        sub = stateText,
        leading = identity?.let { RowLeading.Avatar(view.avatar(it)) } ?: RowLeading.None,
        trailing =
            if (identity != null && view.offersDisconnect) {
                // The disconnect button appears only when an identity is shown and the view offers
                // disconnect. Its click calls askDisconnect directly.
                RowTrailing.Custom {
                    LifeOSButton(
                        disconnect,
                        "telegram-disconnect",
                        askDisconnect,
                        kind = ButtonKind.Danger,
                        size = ButtonSize.Compact,
                        enabled = !view.busy,
                    )
                }
            } else {
                RowTrailing.None
            },
    )
}

/**
 * Three states get their own text. Connected, null and any other value fall through to the
 * not-connected key.
 */
private fun stateKey(state: TelegramAccountState?) =
    when (state) {
        TelegramAccountState.Unavailable -> StringKeys.telegramSettingsUnavailable
        TelegramAccountState.Disconnecting -> StringKeys.telegramSettingsDisconnecting
        TelegramAccountState.Revoked -> StringKeys.telegramSettingsRevoked
        else -> StringKeys.telegramSettingsNotConnected
    }
