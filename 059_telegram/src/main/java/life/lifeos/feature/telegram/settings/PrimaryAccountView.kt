/*
 * Renders the Telegram settings block that lists connected accounts, lets the user make one
 * primary and offers to disconnect any of them. PrimaryAccountBlock does the wiring: it collects
 * the accounts feed and the choice state of a PrimaryAccountModel, then packs them into a
 * PrimaryAccountsView and a PrimaryActions for the stateless PrimaryAccountContent. Choosing goes
 * through the model, which reaches feed.setPrimary through the PrimaryPorts adapter. Retry
 * launches feed.refresh in the composition's coroutine scope. Disconnect only records the account;
 * while one is recorded, a DisconnectAccount dialog is shown, and its callback clears the record.
 */
package life.lifeos.feature.telegram.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import kotlinx.coroutines.launch

import life.lifeos.core.contracts.TelegramAccountList
import life.lifeos.core.contracts.TelegramAccountState
import life.lifeos.core.contracts.TelegramAccountSummary
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.InfoNote
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.SectionHeader
import life.lifeos.core.designsystem.Skeleton
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.avatarOf
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.TelegramAccounts
import life.lifeos.core.telegram.TelegramWrite
import life.lifeos.core.telegram.telegramText

@Composable
fun PrimaryAccountBlock(services: AppServices) {
    // Keyed on services, so recompositions reuse one feed. The model below is keyed on that feed,
    // so its choice state lives as long as the feed does, and a new feed builds a new model.
    val feed = remember(services) { services.telegram.accounts }
    val accounts by feed.state.collectAsStateWithLifecycle()
    val model = remember(feed) {
        PrimaryAccountModel(
            object : PrimaryPorts {
                override suspend fun choose(accountId: String): TelegramWrite<TelegramAccountList> = feed.setPrimary(accountId)
            },
            services.localizer,
            services.featureScope("telegram-primary"),
        )
    }
    val choice by model.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    val localizer = services.localizer
    // Null when there is no failure. A refusal's own text wins, but if there is no refusal or
    // telegramText returns null, the generic message for failure.error is used.
    val error = accounts.failure?.let { failure ->
        failure.refusal?.let { refusal ->
            telegramText(localizer, refusal) ?: localizer.message(failure.error)
        } ?: localizer.message(failure.error)
    }
    // The avatar falls back to the settings title when the account has no display name, and it is
    // seeded by the username or, lacking one, the accountId.
    val view = PrimaryAccountsView(
        accounts = accounts,
        choice = choice,
        listFailure = error,
        avatar = { account ->
            val client = services.telegram.accountOf(account.accountId)
            client.avatarOf(account.account?.photo, nameOf(account, localizer.text(StringKeys.telegramSettingsTitle)), account.account?.username ?: account.accountId)
        },
    )
    // The account waiting for disconnect confirmation. Null means no dialog is shown.
    var asking by remember { mutableStateOf<TelegramAccountSummary?>(null) }
    val actions = PrimaryActions(
        choose = { model.choose(it) },
        retry = { scope.launch { feed.refresh() } },
        disconnect = { asking = it },
    )
    PrimaryAccountContent(view, actions)
    asking?.let { account ->
        DisconnectAccount(
            services = services,
            accountId = account.accountId,
            text = disconnectText(localizer, DisconnectOrigin.Settings, accountName(account.account)),
        ) { asking = null }
    }
}

@Composable
fun PrimaryAccountContent(
    view: PrimaryAccountsView,
    actions: PrimaryActions,
) {
    val accounts = view.accounts
    // Once a list has loaded with zero connected accounts and no error, the block renders nothing
    // at all, not even its header. Before the first load (list null) it still renders, so the
    // skeleton can show.
    if (accounts.list != null && accounts.connected.isEmpty() && view.listFailure == null) return
    Column(
        modifier = Modifier.testTag("telegram-primary-accounts"),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
    ) {
        PrimaryCard(view, actions)
        // The retry action appears only when the feed's failure allows it. A missing failure
        // counts as no retry.
        view.listFailure?.let { ListFailure(it, offerRetry = accounts.failure?.mayOfferRetry ?: false, retry = actions.retry) }
        missingKey(accounts)?.let { Banner(text(it), testId = "telegram-primary-missing", tone = BannerTone.Warning) }
        view.choice.failure?.let { failure -> InlineStatus(failure, modifier = Modifier.testTag("telegram-primary-error"), tone = InlineStatusTone.Error) }
        // With connected accounts but no primary yet, the note asks the user to choose one.
        // Otherwise it explains the current primary.
        val hint = if (accounts.primary == null) {
            StringKeys.telegramSettingsPrimaryChooseHint
        } else {
            StringKeys.telegramSettingsPrimaryHint
        }
        if (accounts.connected.isNotEmpty()) {
            InfoNote(text(hint), Modifier.testTag("telegram-primary-hint"))
        }
    }
}

@Composable
private fun PrimaryCard(
    view: PrimaryAccountsView,
    actions: PrimaryActions,
) {
    val title = text(StringKeys.telegramSettingsPrimary)
    val accounts = view.accounts.connected
    // Three states: connected accounts get a header plus one card each; a loaded empty list or a
    // failure gets the bare header, with the error banner drawn by the caller; anything else is
    // still loading.
    when {
        accounts.isNotEmpty() -> Column(verticalArrangement = Arrangement.spacedBy(Spacing.step2)) {
            SectionHeader(title)
            accounts.forEach { account ->
                key(account.accountId) {
                    AccountCard(account, view, actions)
                }
            }
        }
        view.accounts.list != null || view.listFailure != null -> SectionHeader(title)
        // First load, no answer yet: a skeleton, not an empty list.
        else -> SectionCard(Modifier.testTag("telegram-primary-loading"), title = title) {
            Skeleton(rows = 2)
        }
    }
}

/** An account row with its Disconnect button. */
@Composable
private fun AccountCard(
    account: TelegramAccountSummary,
    view: PrimaryAccountsView,
    actions: PrimaryActions,
) {
    val name = nameOf(account, text(StringKeys.telegramSettingsTitle))
    // The spoken label includes the account name, so screen readers can tell apart the identical
    // Disconnect buttons.
    val disconnectLabel = text(StringKeys.telegramSettingsDisconnectAccountLabel, mapOf("name" to name))
    SectionCard(modifier = Modifier.testTag("telegram-primary-card")) {
        PrimaryRow(account, view, actions.choose)
        LifeOSButton(
            title = text(StringKeys.nativeSourcesDisconnect),
            testId = "telegram-primary-disconnect",
            onClick = { actions.disconnect(account) },
            modifier = Modifier
                .padding(start = Spacing.step4, bottom = Spacing.step4)
                .semantics { contentDescription = disconnectLabel },
            kind = ButtonKind.Danger,
            size = ButtonSize.Small,
        )
    }
}

@Composable
private fun PrimaryRow(
    account: TelegramAccountSummary,
    view: PrimaryAccountsView,
    choose: (String) -> Unit,
) {
    val name = nameOf(account, text(StringKeys.telegramSettingsTitle))
    // The accountId whose choice is in flight, or null when idle. For example, with "a" pending,
    // row a's button spins and every choose button is disabled.
    val choosing = view.choice.choosing
    val mark = text(StringKeys.telegramSettingsPrimaryMark)
    val chooseLabel = text(StringKeys.telegramSettingsPrimaryChooseAccount, mapOf("name" to name))
    val chooseText = text(StringKeys.telegramSettingsPrimaryChoose)
    ListRow(
        title = name,
        testId = "telegram-primary-account",
        onClick = null,
        sub = account.account?.username?.let { "@$it" },
        leading = RowLeading.Avatar(view.avatar(account)),
        trailing = RowTrailing.Custom {
            // Compared with true because primary is nullable. An unknown value is treated as not
            // primary and offers the choose button.
            if (account.primary == true) {
                LifeOSText(
                    text = mark,
                    style = TextStyle.Body,
                    color = Palette.inkMuted,
                    modifier = Modifier.testTag("telegram-primary-mark"),
                )
            } else {
                LifeOSButton(
                    title = chooseText,
                    testId = "telegram-primary-choose",
                    onClick = { choose(account.accountId) },
                    modifier = Modifier.semantics { contentDescription = chooseLabel },
                    kind = ButtonKind.Outline,
                    size = ButtonSize.Compact,
                    busy = choosing == account.accountId,
                    // One change at a time: lock the buttons while a choice is pending.
                    enabled = choosing == null,
                )
            }
        },
    )
}

@Composable
private fun ListFailure(
    message: String,
    offerRetry: Boolean,
    retry: () -> Unit,
) {
    // takeIf drops the action entirely when retry is not offered, so the banner shows only the
    // message.
    Banner(
        text = message,
        testId = "telegram-primary-accounts-error",
        tone = BannerTone.Error,
        action = BannerAction(text(StringKeys.commonRetry), "telegram-primary-accounts-retry", onClick = retry).takeIf { offerRetry },
    )
}

/**
 * Used for row titles, labels and avatars alike, so all of them fall back to the same text when
 * the display name is missing.
 */
private fun nameOf(
    account: TelegramAccountSummary,
    fallback: String,
): String = account.account?.displayName ?: fallback

/**
 * The warning key shown when the primary account is set but no longer connected.
 */
private fun missingKey(accounts: TelegramAccounts): StringKey? {
    // No warning without connected accounts, since the block is then empty or showing a failure.
    // No warning without a primary either, since the choose hint covers that case.
    if (accounts.connected.isEmpty()) return null
    val primary = accounts.primary ?: return null
    // Any state other than Connected triggers the warning. A primary that is still Connected
    // returns null.
    return if (primary.state != TelegramAccountState.Connected) {
        StringKeys.telegramSettingsPrimaryOffline
    } else {
        null
    }
}
