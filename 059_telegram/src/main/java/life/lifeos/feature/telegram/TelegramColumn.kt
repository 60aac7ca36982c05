/*
 * Composes the Telegram chat-list column. It follows the account choice and resolves the current
 * account to a client. It then starts that account's overview feed and, from the loaded overview,
 * picks the connected list, the connect flow or an offline notice with a retry. Each feed start in
 * a LaunchedEffect is paired with a DisposableEffect keyed on the same object, so switching
 * account starts the new feed and disposes the old one. Archive and search flags are kept per
 * account and turned into the list view and its controls. A disconnect sheet is driven by the
 * shared MutableStateFlow and clears that flow when it closes.
 */
package life.lifeos.feature.telegram

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.TelegramAccountState
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SectionMenuButton
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.LocalListPaneMode
import life.lifeos.core.featurekit.LocalOpenNavigationDrawer
import life.lifeos.core.featurekit.connection.OfflineNotice
import life.lifeos.core.featurekit.sources.ChatsList
import life.lifeos.core.featurekit.sources.ChatsStrip
import life.lifeos.core.featurekit.sources.SourceFolderStrip
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.navigation.TelegramNewChatRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.TelegramOverviewFeed
import life.lifeos.feature.telegram.account.TelegramAccountChoice
import life.lifeos.feature.telegram.connect.ConnectContent
import life.lifeos.feature.telegram.connect.ConnectModel
import life.lifeos.feature.telegram.connect.LiveLoginPort
import life.lifeos.feature.telegram.list.ConnectedList
import life.lifeos.feature.telegram.list.ListControls
import life.lifeos.feature.telegram.list.ListStatus
import life.lifeos.feature.telegram.list.ListView
import life.lifeos.feature.telegram.settings.DisconnectAsk
import life.lifeos.feature.telegram.settings.DisconnectFromFolder

/**
 * The Telegram source's list column: the header, the chats strip and, for the account [choice]
 * resolves, its chats once it is connected or the connect flow until then. While [disconnecting]
 * names an account, its disconnect sheet shows over the column.
 */
@Composable
fun TelegramColumn(
    services: AppServices,
    choice: TelegramAccountChoice,
    disconnecting: MutableStateFlow<DisconnectAsk?>,
) {
    // Collected here only so the disconnect sheet at the end can be given the connected accounts.
    val accounts by choice.accounts.state.collectAsStateWithLifecycle()
    // The accounts feed runs while the column is shown.
    LaunchedEffect(choice) { choice.accounts.start() }
    // Keyed on the same choice as the start above, so its disposal runs when the choice changes or
    // the column leaves composition.
    DisposableEffect(choice) { TelegramAccountDisposable(choice) }
    // Starts from currentNow() so the first frame already uses the present account instead of
    // waiting for the flow's first emission.
    val current by choice.current.collectAsStateWithLifecycle(choice.currentNow())
    // Rebuilt only when the choice or the current account changes; the ListStatus below is keyed
    // on this result.
    val chosen = remember(choice, current) { choice.client(current) }
    val overview = chosen.client.overview
    val loaded by overview.state.collectAsStateWithLifecycle()
    // A new account gives a new overview, so the old overview's disposable runs and this effect
    // starts the new one.
    LaunchedEffect(overview) { overview.start() }
    DisposableEffect(overview) { TelegramOverviewDisposable(overview) }
    // Archive and search belong to the account shown, so another account starts on its chats.
    var archive by rememberSaveable(current) { mutableStateOf(false) }
    var searching by rememberSaveable(current) { mutableStateOf(false) }
    // A fresh status per chosen account, so one account's failed or connecting flags never carry
    // over to another.
    val status = remember(chosen) { ListStatus() }
    val body = TelegramBodyView(
        ListView(archive, searching),
        ListControls(archive = { archive = it }, closeSearch = { searching = false }, status = status),
    )
    // A null status (still loading or failed) counts as not connected, just like any state other
    // than Connected.
    val connected = loaded.status?.state == TelegramAccountState.Connected
    // On a regular-width window the new-chat route opens as a sheet, otherwise it is pushed.
    val regular = life.lifeos.core.designsystem.LocalWindowWidthClass.current.isRegular
    // newChat stays null until the account is connected, and its route carries the chosen id,
    // which is null for the only or earliest account.
    val actions = ColumnActions(
        search = { searching = !searching },
        newChat = if (connected) {
            { services.navigator?.open(TelegramNewChatRoute(chosen.id), if (regular) RoutePresentation.Sheet else RoutePresentation.Push) }
        } else null,
        canStart = !status.failed,
    )
    val heading = ColumnHeading(text(StringKeys.messengerConnectorsTelegram), status.connecting, searching)
    Column(Modifier.fillMaxSize().background(Palette.surface)) {
        // In the archive the header gets a back action that only clears the archive flag; the
        // normal header gets the drawer menu instead.
        if (archive) {
            TelegramArchiveHeader(onBack = { archive = false }, actions = actions, heading = heading)
        } else {
            // The menu button exists only when a drawer opener is provided.
            val menu = LocalOpenNavigationDrawer.current?.let { SectionMenuButton(text(StringKeys.navigationMenu), onClick = { it() }) }
            TelegramColumnHeader(menu, actions, heading)
        }
        ChatsStrip()
        if (LocalListPaneMode.current.hasRail) SourceFolderStrip(services)
        ChatsList(Modifier.weight(1f)) {
            // Order matters: Connected wins. Any other known status shows the connect flow. The
            // offline notice shows only when there is no status but a failure. With neither (still
            // loading), the list area stays empty.
            when {
                connected -> ConnectedList(services, chosen, body.list, body.controls)
                loaded.status != null -> TelegramConnect(services, choice, overview)
                loaded.failure != null -> {
                    // Remembered inside this branch, so the retry coroutine belongs to the notice
                    // while it is composed.
                    val scope = rememberCoroutineScope()
                    OfflineNotice(testId = "telegram-list-offline", retry = { scope.launch { refreshOverview(overview) } })
                }
            }
        }
    }
    // The sheet shows while the flow holds an ask; dismissing writes null back, which hides it.
    val ask by disconnecting.collectAsStateWithLifecycle()
    ask?.let { DisconnectFromFolder(services, it, accounts.connected) { disconnecting.value = null } }
}

/**
 * The connect flow in place of the chats: once a login is confirmed the accounts and the
 * account's overview are read again, which turns the column to the chats.
 */
@Composable
private fun TelegramConnect(services: AppServices, choice: TelegramAccountChoice, overview: TelegramOverviewFeed) {
    val accounts by choice.accounts.state.collectAsStateWithLifecycle()
    // Keyed on the overview, so after an account switch the new model's onConnected refreshes the
    // new account's overview.
    val model = remember(services, overview) {
        ConnectModel(
            port = LiveLoginPort(services.telegram.logins),
            localizer = services.localizer,
            logger = services.logger,
            onConnected = {
                choice.accounts.refresh()
                refreshOverview(overview)
            },
        )
    }
    val state by model.state.collectAsStateWithLifecycle()
    // Re-runs whenever the account list's login changes, handing the model that value, which may
    // be null.
    LaunchedEffect(accounts.list?.login) { model.observed(accounts.list?.login) }
    DisposableEffect(model) { TelegramConnectDisposable(services, model) }
    ConnectContent(state, model)
}
