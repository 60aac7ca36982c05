package life.lifeos.feature.mail.list

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.MailAccountState
import life.lifeos.core.designsystem.LocalOnSurface
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SectionMenuButton
import life.lifeos.core.designsystem.SectionTitleBar
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.LocalListPaneMode
import life.lifeos.core.featurekit.LocalOpenNavigationDrawer
import life.lifeos.core.featurekit.connection.announcingStatus
import life.lifeos.core.featurekit.connection.connectionStatusKey
import life.lifeos.core.featurekit.sources.ChatsList
import life.lifeos.core.featurekit.sources.ChatsStrip
import life.lifeos.core.featurekit.sources.SourceFolderStrip
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.mail.MailServices
import life.lifeos.feature.mail.overview.MailAccess
import life.lifeos.feature.mail.overview.MailOverview
import life.lifeos.feature.mail.overview.MailOverviewState

/**
 * Зона Почты: шапка, строка источников и список по состоянию почты.
 */
@Composable
fun MailColumn(services: MailServices, overview: MailOverview) {
    val state by overview.state.collectAsStateWithLifecycle()
    val connect = rememberMailConnect(services, overview)
    // Запрошенное подключение стартует при входе в зону: запрос
    // помечается начатым, затем запускается флоу подключения.
    val requested by overview.connectRequested.collectAsStateWithLifecycle()
    // The effect restarts only when requested changes, so a request that stays true launches the
    // connect flow once. The request is marked started before the flow begins.
    LaunchedEffect(requested) {
        if (requested) {
            overview.connectStarted()
            connect(null)
        }
    }
    // Выбранный ящик следует за пиком источника.
    MailboxFollowsPick(overview, state)
    // rememberSaveable: поиск переживает пересоздание экрана.
    val search = rememberSaveable(saver = MailSearch.saver) { MailSearch() }
    // Everything under the column is drawn with LocalOnSurface set to true.
    CompositionLocalProvider(LocalOnSurface provides true) {
        MailColumnBody(services, overview, state, search)
    }
}

/** Держит выбранный ящик в согласии с пиком источника mail:
 *  [MailboxSync] решает, показать ящик или отметить его в выборе. */
@Composable
private fun MailboxFollowsPick(overview: MailOverview, state: MailOverviewState) {
    val selection = LocalAppServices.current.sourceSelection
    val pick by selection.pick.collectAsStateWithLifecycle()
    val picked = pick.folder.takeIf { pick.source == "mail" }
    // The account id and the account list are keys too, so the sync is worked out again when
    // accounts load or change, not only when the pick changes.
    LaunchedEffect(pick.source, picked, state.account?.id, state.accounts) {
        // Picks for other sources never touch the mail selection or the shown mailbox.
        if (pick.source != "mail") return@LaunchedEffect
        // Один расчётчик решает обе стороны пары — MailboxSync.
        when (val sync = MailboxSync.of(picked, state)) {
            is MailboxSync.Show -> overview.pick(sync.accountId)
            is MailboxSync.Mark -> selection.select("mail", sync.accountId)
            MailboxSync.Same -> Unit
        }
    }
}

/** Колонка зоны: шапка, полоса чатов, при рельсе — папки источников,
 *  ниже список по состоянию почты. */
@Composable
private fun MailColumnBody(
    services: MailServices,
    overview: MailOverview,
    state: MailOverviewState,
    search: MailSearch,
) {
    // Папка из пика учитывается только для источника mail.
    val pick by LocalAppServices.current.sourceSelection.pick.collectAsStateWithLifecycle()
    val picked = pick.folder.takeIf { pick.source == "mail" }
    val view = MailColumnView(state, search, picked)
    Column(Modifier.fillMaxSize().background(Palette.surface)) {
        ColumnBar()
        ChatsStrip()
        // The source folder strip appears only when the list pane has a rail.
        if (LocalListPaneMode.current.hasRail) {
            SourceFolderStrip(LocalAppServices.current)
        }
        // Свайп между папками — только без активного поиска.
        ChatsList(modifier = Modifier.weight(1f), swipe = !search.active) {
            MailColumnContent(services, overview, view)
        }
    }
}

/** Список по состоянию почты: ошибка с повтором, подключение,
 *  переподключение, ленты ящика или превью входящих. */
@Composable
fun MailColumnContent(
    services: MailServices,
    overview: MailOverview,
    view: MailColumnView,
) {
    val state = view.state
    // Скоуп для повторной загрузки по тапу.
    val scope = rememberCoroutineScope()
    Column(Modifier.fillMaxSize()) {
        when (val body = bodyOf(state)) {
            MailBody.Failed -> MailFailedState(
                title = text(StringKeys.mailStatusFailed),
                offerRetry = state.failure?.mayOfferRetry ?: false,
                retry = { scope.launch { overview.refresh() } },
            )
            MailBody.Connect -> MailConnectState(services, overview)
            is MailBody.Reauth -> MailReauthState(body.address, services, overview)
            is MailBody.Threads -> MailboxThreads(services, overview, MailboxList(body.accountId, view.search))
            MailBody.Waiting -> MailInboxPreview(services, overview, view.picked)
        }
    }
}

/** Ленты ящика с полосой папок; папка и фильтр запоминаются
 *  для каждого аккаунта отдельно. */
@Composable
private fun MailboxThreads(services: MailServices, overview: MailOverview, list: MailboxList) {
    val state by overview.state.collectAsStateWithLifecycle()
    // Keyed by account id, so a different account starts at INBOX with the default filter instead
    // of keeping the last one's choice.
    var label by rememberSaveable(list.accountId) { mutableStateOf("INBOX") }
    var filter by rememberSaveable(list.accountId, stateSaver = MailListFilter.saver) {
        mutableStateOf(MailListFilter())
    }
    val choice = MailListChoice(label, filter, list.search, { label = it }, { filter = it })
    MailFolderBar(state.labels, choice)
    MailThreads(services, overview.feeds.of(list.accountId), state, choice)
}

/** Какое тело рисует список: есть аккаунт — ленты или переподключение,
 *  иначе ошибка, подключение при выданном доступе или ожидание. */
fun bodyOf(state: MailOverviewState): MailBody {
    val account = state.account
    // Order matters: an account wins over a failure, so a stored failure still shows threads or
    // reauth. A failure wins over granted access.
    return when {
        account != null ->
            if (account.state == MailAccountState.Connected) {
                MailBody.Threads(account.id)
            } else {
                MailBody.Reauth(account.address)
            }
        state.failure != null -> MailBody.Failed
        state.access == MailAccess.Granted -> MailBody.Connect
        else -> MailBody.Waiting
    }
}

/** Шапка зоны Почты: ☰ открывает навигацию, заголовок — статус связи,
 *  а без него название списка. */
@Composable
private fun ColumnBar() {
    // With no drawer opener provided, menu is null and the bar shows no menu button.
    val menu = LocalOpenNavigationDrawer.current?.let {
        SectionMenuButton(text(StringKeys.navigationMenu), onClick = { it() })
    }
    val status = connectionStatusKey()
    // A connection status replaces the list title and is announced. The last argument is true only
    // while a status is shown.
    SectionTitleBar(
        title = text(status ?: StringKeys.mailListTitle),
        menu = menu,
        Modifier.announcingStatus(status),
        status != null,
    )
}
