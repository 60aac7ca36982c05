/*
 * Renders the chats screen for one Telegram account. ConnectedList turns the drill-down view and
 * the shared source pick into a dialog place, keeps a TelegramListModel started, pointed at that
 * place and stopped on dispose, and copies the feed's liveness and failure into ListStatus.
 * ListBody shows either search results or the chat list, depending on the query, and adds the
 * hidden and archiving overlays, multi-select state and archive pins to the list's actions. Chat
 * commands run through a ChatCommandRunner wrapped by TelegramListCommands. A successful Read also
 * clears that room's notification.
 */
package life.lifeos.feature.telegram.list

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.designsystem.BackHandler
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.IconButtonKind
import life.lifeos.core.designsystem.LocalWindowWidthClass
import life.lifeos.core.designsystem.SearchField
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.toastClearance
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.DeferredRows
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.featurekit.telegram.ChatCommand
import life.lifeos.core.featurekit.telegram.ChatCommandRunner
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.navigation.TelegramNewChatRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.ChatActionChoice
import life.lifeos.core.telegram.TelegramDialogPlace
import life.lifeos.core.telegram.TelegramDialogView
import life.lifeos.core.telegram.TelegramPeer
import life.lifeos.feature.telegram.account.ChosenAccount
import life.lifeos.feature.telegram.search.SearchActions
import life.lifeos.feature.telegram.search.TelegramSearchModel
import life.lifeos.feature.telegram.search.TelegramSearchContent

/**
 * The chats screen for one Telegram account, driven by the drill-down's
 * [ListView] and reading the shared source selection.
 */
@Composable
fun ConnectedList(
    services: AppServices,
    chosen: ChosenAccount,
    view: ListView,
    controls: ListControls,
) {
    val archive = view.archive
    val account = chosen.client
    val pick by services.sourceSelection.pick.collectAsStateWithLifecycle()
    val overview by account.overview.state.collectAsStateWithLifecycle()
    // The picked folder only counts while Telegram is the selected source.
    val folder = pick.folder.takeIf { pick.source == "telegram" }
    // Archive takes precedence, so while view.archive is true the folder pick is ignored entirely.
    val place = if (archive) {
        TelegramDialogPlace.Archive
    } else {
        TelegramFolders.place(folder)
    }
    // The place passed here is only used when the model is first built; later place changes reach
    // the model through open below.
    val model = rememberListModel(services, chosen, place)
    // start and stop are paired on the same model key, so a replaced model is stopped before its
    // successor starts being used.
    LaunchedEffect(model) {
        model.start()
    }
    DisposableEffect(model) {
        onDispose { model.stop() }
    }
    // A folder or archive drill-in re-points the feed.
    LaunchedEffect(place) {
        model.open(place)
    }
    // Recalls the neighbouring folders whenever the place or overview changes.
    LaunchedEffect(place, overview) {
        // Only folder views ask the account to recall their neighbouring folders; the archive
        // skips this.
        if (!archive) {
            account.recall(TelegramFolders.neighbours(folder, overview))
        }
    }
    val shown by model.feed.state.collectAsStateWithLifecycle()
    // Right after a drill-in, the model's feed can still describe the previous place; an opening
    // state for the new place is shown instead, so rows from the old place never appear under the
    // new one.
    val feed = if (shown.place == place) {
        shown
    } else {
        model.feed.opening(place)
    }
    LaunchedEffect(feed.live) {
        // Keyed on feed.live, so the shared status is written only when liveness changes, not on
        // every feed emission.
        controls.status.connecting = feed.live == false
    }
    LaunchedEffect(feed.view) {
        // NewChatButton reads a ListStatus failed flag to disable itself.
        controls.status.failed = feed.view is TelegramDialogView.Failed
    }
    // A deleted folder leaves the selection pointing at a folder that no
    // longer exists; fall back to all chats.
    LaunchedEffect(folder, overview) {
        // Re-checked whenever the folder or overview changes, so a folder removed elsewhere is
        // noticed as soon as the overview updates.
        if (TelegramFolders.missing(folder, overview)) {
            // A null folder is logged as an empty string.
            services.logger.warning("telegram_folder_gone", mapOf("folder" to (folder ?: "")))
            // Resets only the folder to all and keeps the picked account.
            services.sourceSelection.select("telegram", "all", pick.account)
        }
    }
    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
    ) {
        ListBody(services, chosen, ShownList(model, feed), view, controls)
    }
}

@Composable
private fun rememberListModel(
    services: AppServices,
    chosen: ChosenAccount,
    place: TelegramDialogPlace,
): TelegramListModel {
    val switches by services.telegram.switches.collectAsStateWithLifecycle()
    // The role combines the account id with the current switches, so changing either yields a
    // different model key.
    val roles = ListModelRoles(chosen.id, switches)
    // Keyed by role with stop as its release callback, so a new role builds a fresh model for the
    // current place.
    val model = rememberRouteModel(null, roles.role, TelegramListModel::stop) {
        TelegramListModel(chosen.client, services.mainScope, place)
    }
    LaunchedEffect(roles.role) {
        // Once the role changes, models held under earlier roles are released from screenModels.
        roles.releaseEarlier(services.screenModels)
    }
    return model
}

@Composable
fun NewChatButton(
    services: AppServices,
    chosen: ChosenAccount,
    status: ListStatus,
    modifier: Modifier = Modifier,
) {
    // Regular-width windows open the new-chat route as a sheet, and others push it. A null
    // navigator makes the click do nothing.
    val regular = LocalWindowWidthClass.current.isRegular
    IconButton(
        icon = IconName.PLUS,
        label = text(StringKeys.telegramListNewChatOpen),
        testId = "telegram-new-chat",
        onClick = { services.navigator?.open(TelegramNewChatRoute(chosen.id), if (regular) RoutePresentation.Sheet else RoutePresentation.Push) },
        modifier = modifier.padding(Spacing.step4).toastClearance(),
        kind = IconButtonKind.Filled,
        enabled = !status.failed,
    )
}

@Composable
private fun ListBody(
    services: AppServices,
    chosen: ChosenAccount,
    list: ShownList,
    view: ListView,
    controls: ListControls,
) {
    val model = list.model
    val account = chosen.client
    // rememberSaveable keeps the typed query across configuration changes, unlike the search model
    // below.
    var query by rememberSaveable { mutableStateOf("") }
    // One search model and one selection exist per account; the search model is closed when it
    // leaves composition.
    val search = remember(account) { TelegramSearchModel(services, chosen.id) }
    DisposableEffect(search) {
        onDispose { search.close() }
    }
    val commands = rememberListCommands(services, chosen, model)
    val runCommand: (TelegramDialog, ChatCommand, ChatActionChoice) -> Unit = commands::run
    val selection = remember(account) { TelegramSelection() }
    // Optimistic overlays, scoped to this list's place.
    val hidden by remember(commands) { services.deferredActions.hidden(commands.place) }
        .collectAsStateWithLifecycle(emptySet())
    val archiving by remember(commands) {
        services.deferredActions.marked(commands.place, DeferredRows.Kind.Archive)
    }.collectAsStateWithLifecycle(emptySet())
    val chosenPeers by selection.state.collectAsStateWithLifecycle()
    val pins by services.archivePins.pinned.collectAsStateWithLifecycle()
    val opener = rememberChatOpener(services, chosen.id)
    // Back closes the search bar only while it is open.
    BackHandler(view.searching) { controls.closeSearch() }
    // Closing the bar clears the query, so the next open starts empty.
    LaunchedEffect(view.searching) {
        if (!view.searching) {
            // The search model is reset as well as the field, so stale results are not kept for
            // the next search.
            query = ""
            search.query("")
        }
    }
    if (view.searching) {
        SearchField(
            placeholder = text(StringKeys.telegramListSearchChats),
            text = query,
            onTextChange = { value ->
                query = value
                search.query(value)
            },
            testId = "telegram-list-search",
            modifier = Modifier.padding(horizontal = Spacing.step4, vertical = Spacing.step2),
        )
    }
    // A blank or whitespace-only query shows the normal list, even while the search bar is open.
    if (query.isNotBlank()) {
        TelegramSearchContent(
            account = account,
            model = search,
            actions = searchActions(services, search, opener, runCommand),
        )
    } else {
        // The navigator's primary route decides which chat is highlighted; with no navigator,
        // nothing is highlighted.
        val selected = ChatOpening.selectedPeer(services.navigator?.primaryRoute, chosen.id)
        TelegramListContent(
            list = list,
            selectedPeer = selected,
            actions = ListActions(
                openChat = opener::dialog,
                openArchive = { controls.archive(true) },
                run = runCommand,
            ).apply {
                // The overlays are set after construction and come from the flows collected above,
                // so each recomposition passes their latest values.
                this.hidden = hidden
                this.archiving = archiving
                this.chosen = chosenPeers
                this.selection = SelectionHost(selection, commands, view.archive)
                // The archive counts as pinned when this list's place appears in the pinned set.
                archivePinned = commands.place in pins
                // Pin changes are stored against this list's place, the same key that is read one
                // line above.
                pinArchive = { pin -> services.archivePins.pin(commands.place, pin) }
            },
        )
    }
}

/**
 * The list's command pipeline, built once per runner and model.
 */
@Composable
private fun rememberListCommands(
    services: AppServices,
    chosen: ChosenAccount,
    model: TelegramListModel,
): TelegramListCommands {
    val account = chosen.client
    // The runner is rebuilt when the account client changes, and the commands when either the
    // runner or the model changes, so commands never target a stale model.
    val runner = remember(account) {
        ChatCommandRunner(account, services.localizer, services.logger)
    }
    val commands = remember(runner, model) {
        // send returns the runner's failure, with null meaning success; refused shows the text as
        // a toast, and refresh retries the model.
        TelegramListCommands(
            TelegramListCommands.Ports(
                deferred = services.deferredActions,
                localizer = { services.localizer },
                scope = services.mainScope,
                send = { dialog, command, choice ->
                    val failure = runner.run(dialog, command, choice)
                    // Reading the chat is what clears its notice, so the
                    // panel stops listing a room the user has seen.
                    if (failure == null && command == ChatCommand.Read) dismissNotice(services, dialog)
                    failure
                },
                refused = { text -> services.toasts.show(text) },
                refresh = { model.retry() },
            ),
            accountId = chosen.id,
        )
    }
    return commands
}

/** Clears the shown notification for an account peer's room. */
private fun dismissNotice(services: AppServices, dialog: TelegramDialog) {
    // Only account peers map to a notification room; other peer kinds leave notifications
    // untouched.
    val peer = TelegramPeer.parse(dialog.peer)
    if (peer is TelegramPeer.Account) {
        services.shownNotifications.clearRoom(peer.address)
    }
}

private fun searchActions(
    services: AppServices,
    search: TelegramSearchModel,
    opener: ChatOpener,
    commands: (TelegramDialog, ChatCommand, ChatActionChoice) -> Unit,
) = SearchActions(
    openChat = { dialog -> opener.dialog(dialog) },
    openFound = { peer -> services.mainScope.launch { openSearchResult(search, peer, opener, services) } },
    openMessage = { peer, id -> opener.peer(peer, id) },
    run = commands,
)
