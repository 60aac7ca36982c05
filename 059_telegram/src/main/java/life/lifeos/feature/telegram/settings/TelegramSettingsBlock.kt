package life.lifeos.feature.telegram.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.compose.currentStateAsState
import life.lifeos.core.contracts.TelegramAccountState
import life.lifeos.core.contracts.TelegramAccountSummary
import life.lifeos.core.designsystem.LinkRow
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.FullScreenCallAccess
import life.lifeos.core.featurekit.avatarOf
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.telegram.collectAvailable
import life.lifeos.core.navigation.SettingsSection
import life.lifeos.core.navigation.SettingsSectionRoute
import life.lifeos.core.navigation.TelegramAddAccountRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.telegram.account.accountLabel

/**
 * The "Telegram" block on the settings home. It lists an account block per shown account (while
 * two or more accounts are connected, only the not-connected ones, after the "All accounts"
 * block); the primary-account block and "Add account" follow. With no accounts it shows a single
 * sourceless account block. Calls only appear once an account is connected.
 */
@Composable
fun TelegramSettingsBlock(services: AppServices) {
    // Remembered so start and stop below act on the same source across recompositions.
    val accounts = remember(services) { services.telegram.accounts }
    val sourceList by accounts.state.collectAsStateWithLifecycle()
    // Starts on entering composition and stops on leaving it; a different source is stopped and
    // the new one started.
    LaunchedEffect(accounts) { accounts.start() }
    DisposableEffect(accounts) { onDispose { accounts.stop() } }
    // Disconnected accounts get no block.
    val connected = sourceList.accounts.filter { it.state != TelegramAccountState.Disconnected }
    Column(
        verticalArrangement = Arrangement.spacedBy(Spacing.step3),
        horizontalAlignment = Alignment.Start,
    ) {
        // With two or more connected accounts, those are covered by the "All accounts" block and
        // only the remaining accounts get a block of their own.
        val multipleAccounts = sourceList.connected.size >= 2
        // With several connected accounts, only non-connected ones that are still listed (states
        // other than Connected and Disconnected) get a block of their own. When that leaves none,
        // only the "All accounts" block shows.
        val statusAccounts =
            if (multipleAccounts) connected.filter { it.state != TelegramAccountState.Connected }
            else connected
        if (multipleAccounts) AllAccountsBlock(services, sourceList.connected)
        // Tests the non-disconnected list, not sourceList.connected, so any account in an
        // in-between state suppresses the sourceless block.
        if (connected.isEmpty()) {
            AccountBlock(services, accountId = null, label = null)
        } else {
            statusAccounts.forEach { account ->
                // Keyed by account id so each block keeps its own state when the list changes.
                key(account.accountId) {
                    AccountBlock(
                        services,
                        account.accountId,
                        label = if (blockShowsAccountName(statusAccounts.size)) accountLabel(account) else null,
                        offersDisconnect = blockOffersDisconnect(account),
                    )
                }
            }
        }
        PrimaryAccountBlock(services)
        AddAccountRow(services)
        // Calls settings only appear once an account is connected.
        if (sourceList.connected.isNotEmpty()) {
            CallsSettings(services)
        }
    }
}

/**
 * Whether an account block offers its own Disconnect row: only the sourceless block, which has
 * no account summary, does.
 */
internal fun blockOffersDisconnect(account: TelegramAccountSummary?): Boolean =
    account == null

/**
 * An account's settings block names its account only while another account block sits next to it.
 */
internal fun blockShowsAccountName(blocks: Int): Boolean = blocks > 1

/**
 * The calls card; nothing is shown while calls are unavailable.
 */
@Composable
internal fun CallsRow(state: CallsRowState, actions: CallsRowActions) {
    // Returns before the card, so an unavailable state renders nothing at all.
    if (!state.available) return
    SectionCard {
        ListRow(
            title = text(StringKeys.nativeTelegramCallSettingsTitle),
            testId = "telegram-settings-calls",
            onClick = null,
            sub = text(StringKeys.nativeTelegramCallSettingsBody),
            trailing = RowTrailing.Switch(state.enabled, actions.select),
        )
        if (state.enabled && state.fullScreenBlocked) {
            val open = RowTrailing.Button(
                text(StringKeys.nativeCallsOpenSettings),
                "telegram-settings-full-screen-open",
                actions.openFullScreenSettings,
            )
            ListRow(
                title = text(StringKeys.nativeTelegramCallIncoming),
                testId = "telegram-settings-full-screen",
                onClick = null,
                trailing = open,
            )
        }
        LinkRow(
            testId = "telegram-settings-licenses",
            title = text(StringKeys.nativeSettingsLicensesTitle),
            icon = IconName.FILE_TEXT,
            onClick = actions.openLicenses,
        )
    }
}

/**
 * The calls switch, wired to the app preferences, the licenses screen and the system settings
 * for full-screen incoming calls.
 */
@Composable
private fun CallsSettings(services: AppServices) {
    val available by services.telegramCalls.collectAvailable()
    val enabled by services.preferences.telegramCalls.collectAsStateWithLifecycle()
    val fullScreenBlocked = rememberFullScreenBlocked(services.fullScreenCalls)
    // Remembered so the action lambdas keep their identity across recompositions.
    val actions = remember(services) {
        CallsRowActions(
            select = services.preferences::selectTelegramCalls,
            openLicenses = { services.navigator?.push(SettingsSectionRoute(SettingsSection.Licenses)) },
            openFullScreenSettings = {
                if (services.fullScreenCalls?.openSettings() == false) {
                    services.toasts.show(services.localizer.text(StringKeys.commonOpenSettingsFailed), ToastCenter.Kind.Error)
                }
            },
        )
    }
    CallsRow(CallsRowState(available, enabled, fullScreenBlocked), actions)
}

/**
 * Whether full-screen incoming calls are blocked. The grant is re-read whenever the lifecycle
 * state changes, so a change made in the system settings shows up on return.
 */
@Composable
private fun rememberFullScreenBlocked(access: FullScreenCallAccess?): Boolean {
    // Without an access object, calls are never reported as blocked and the full-screen row never
    // shows.
    if (access == null) return false
    val lifecycle by LocalLifecycleOwner.current.lifecycle.currentStateAsState()
    // Keyed on the lifecycle state, so every transition, including the return to RESUMED from the
    // system settings, reads allowed() again.
    return remember(lifecycle) { !access.allowed() }
}

/**
 * The "Add account" row with a leading plus, in its own card.
 */
@Composable
private fun AddAccountRow(services: AppServices) {
    SectionCard {
        ListRow(
            title = text(StringKeys.nativeSourcesAdd),
            testId = "telegram-add-account",
            onClick = remember(services) { { services.navigator?.push(TelegramAddAccountRoute) } },
            leading = RowLeading.Icon(IconName.PLUS),
        )
    }
}

/**
 * The settings block of one account, or the sourceless block when [accountId] is null.
 */
@Composable
fun AccountBlock(
    services: AppServices,
    accountId: String?,
    label: String?,
    offersDisconnect: Boolean = true,
) {
    val account = remember(services, accountId) { services.telegram.accountOf(accountId) }
    // A new model is built only when the resolved account changes.
    val model = remember(account) {
        TelegramSettingsModel(
            LiveSettingsPorts(account, services.aiConsent),
            services.localizer,
            services.featureScope("telegram-settings"),
        )
    }
    val overview = account.overview
    val loaded by overview.state.collectAsStateWithLifecycle()
    val state by model.state.collectAsStateWithLifecycle()
    // Keyed on account, so a pending disconnect prompt is dropped when the block switches
    // accounts.
    var asking by remember(account) { mutableStateOf(false) }
    // Same start/stop pairing as the accounts list, scoped to this account's overview.
    LaunchedEffect(overview) { overview.start() }
    DisposableEffect(overview) { onDispose { overview.stop() } }
    val title = label ?: text(StringKeys.telegramSettingsTitle)
    val view = AccountBlockView(
        title,
        loaded.status,
        loaded.failure != null,
        state.busy,
        state.failure ?: loaded.failure?.error?.let { services.localizer.message(it) },
        { identity ->
            account.avatarOf(identity.photo, identity.displayName, identity.username ?: identity.displayName)
        },
        offersDisconnect,
    )
    // Disconnect only raises the flag; the dialog below does the work and its callback clears the
    // flag again.
    AccountBlockContent(accountId, view, AccountBlockActions(model::setPush, { asking = true }, model::setAgentAccess))
    if (asking) {
        // The name may be null while the overview status is still loading.
        val ask = disconnectText(services.localizer, DisconnectOrigin.Settings, accountName(loaded.status?.account))
        DisconnectAccount(services, accountId, ask) { asking = false }
    }
}
