/*
 * Plugs Telegram into the chat source registry and turns its live account data into one shared
 * ChatSourceState flow via TelegramSourceStates. The state pipeline and the list column share one
 * TelegramAccountChoice, so picking an account in the column changes which overview feeds the
 * state. The disconnecting flow passes a pending disconnect request from account() to the column.
 * Feeds are started when collection begins and stopped in finally blocks, so they run only while
 * someone collects. Navigation actions open sheets through the navigator and do nothing when it is
 * null.
 */
package life.lifeos.feature.telegram.source

import androidx.compose.runtime.Composable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import life.lifeos.core.designsystem.ProviderMarkKind
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.sources.ChatPlace
import life.lifeos.core.featurekit.sources.ChatSource
import life.lifeos.core.featurekit.sources.ChatSourceState
import life.lifeos.core.featurekit.sources.FolderAction
import life.lifeos.core.featurekit.sources.SourceAction
import life.lifeos.core.featurekit.sources.SourceMark
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.navigation.TelegramAccountRoute
import life.lifeos.core.navigation.TelegramAddAccountRoute
import life.lifeos.core.navigation.TelegramFolderCreateRoute
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.TelegramOverview
import life.lifeos.feature.telegram.TelegramColumn
import life.lifeos.feature.telegram.account.TelegramAccountChoice
import life.lifeos.feature.telegram.list.TelegramPlacePreview
import life.lifeos.feature.telegram.settings.DisconnectAsk

/**
 * Telegram в реестре мессенджеров: форма источника здесь, состояние —
 * [TelegramSourceStates].
 */
public class TelegramSource(private val services: AppServices) : ChatSource {

    override val id: String = ID

    override val titleKey: StringKey = StringKeys.messengerConnectorsTelegram

    override val order: Int = ORDER

    override val mark: SourceMark = SourceMark.Provider(ProviderMarkKind.Telegram)

    /**
     * Shared with ListColumn; its account feed and current selection drive observed().
     */
    private val choice = TelegramAccountChoice(services)

    /**
     * Null means no disconnect confirmation is pending; account(Disconnect) sets it, and the
     * column reads the same flow.
     */
    private val disconnecting = MutableStateFlow<DisconnectAsk?>(null)

    /**
     * ПОТОК состояния, не снимок. `SharingStarted` снимает подписку через
     * 5 секунд после ухода последнего подписчика.
     */
    override val state: StateFlow<ChatSourceState> =
        observed()
            .map { TelegramSourceStates.of(it, services.localizer) }
            .stateIn(services.mainScope, SharingStarted.WhileSubscribed(STOP_TIMEOUT_MILLIS), TelegramSourceStates.LOADING)

    /**
     * Список аккаунтов, overview выбранного аккаунта и overview всех
     * подключённых аккаунтов. Лента аккаунтов запущена, пока поток собирается.
     */
    private fun observed(): Flow<TelegramSourceInput> = flow {
        val accounts = choice.accounts
        // Stopped in finally, so cancelling collection also stops the feed, for example once
        // WhileSubscribed gives up after the timeout.
        accounts.start()
        try {
            // transformLatest — новый выбранный аккаунт отменяет поток прежнего целиком.
            val overview = choice.current.transformLatest { account ->
                emitAll(overviewOf(account).map { account to it })
            }
            // distinctUntilChanged: overview перезапускаются только при смене
            // списка подключённых аккаунтов.
            val peers = accounts.state
                .map { list -> list.connected.map { it.accountId } }
                .distinctUntilChanged()
                .transformLatest { ids -> emitAll(overviewsOf(ids)) }
            // combine emits only after all three flows have emitted once, so state stays LOADING
            // until then. With fewer than two connected ids, peers emits an empty map at once and
            // does not hold this back.
            emitAll(combine(accounts.state, overview, peers) { list, (only, bundle), perAccount ->
                TelegramSourceInput(bundle, list, only, perAccount)
            })
        } finally {
            accounts.stop()
        }
    }

    /**
     * Overview каждого аккаунта по его id; при меньше чем двух аккаунтах —
     * пустая карта.
     */
    private fun overviewsOf(ids: List<String>): Flow<Map<String, TelegramOverview>> =
        if (ids.size < 2) flowOf(emptyMap())
        else combine(ids.map { id -> overviewOf(id).map { id to it } }) { it.toMap() }

    /** Один аккаунт под своим эфемерным overview ровно на время сбора. */
    private fun overviewOf(accountId: String?): Flow<TelegramOverview> = flow {
        // Each collection starts its own overview feed and stops it in finally. When
        // transformLatest cancels this flow after the account or the id list changes, the old feed
        // is stopped.
        val overview = services.telegram.accountOf(accountId).overview
        overview.start()
        try {
            emitAll(overview.state)
        } finally {
            overview.stop()
        }
    }

    /** Сам список — модульная часть колонки, читающая тот же [choice]. */
    @Composable
    override fun ListColumn() {
        TelegramColumn(services, choice, disconnecting)
    }

    /** Превью места в Telegram. */
    @Composable
    override fun PlacePreview(place: ChatPlace) {
        TelegramPlacePreview(services, place)
    }

    /** Действия с папками источник не обрабатывает. */
    override fun add() = Unit

    override fun folder(folderId: String, action: FolderAction) = Unit

    /**
     * Only Profile and Disconnect do anything; every other action is ignored.
     */
    override fun account(action: FolderAction, accountId: String?) {
        when (action) {
            FolderAction.Profile ->
                services.navigator?.open(
                    route = TelegramAccountRoute(accountId = accountId),
                    presentation = RoutePresentation.Sheet,
                )
            FolderAction.Disconnect -> {
                // Сначала выбираем аккаунт, затем спрашиваем подтверждение отключения.
                services.sourceSelection.select(source = ID, account = accountId)
                disconnecting.value = DisconnectAsk(accountId = accountId)
            }
            else -> {}
        }
    }

    /**
     * Gives labels only for the two actions that account() handles, and null for any other action.
     */
    override fun accountActionLabel(action: FolderAction): StringKey? =
        when (action) {
            FolderAction.Profile -> StringKeys.telegramSettingsOpen
            FolderAction.Disconnect -> StringKeys.telegramSettingsDisconnect
            else -> null
        }

    /**
     * Dropping a room into a folder is a no-op for this source.
     */
    override fun dropRoom(roomId: String, folderId: String) = Unit

    override fun act(action: SourceAction, accountId: String?) {
        // CreateFolder is the only source action handled; all others return here.
        if (action != SourceAction.CreateFolder) return
        services.navigator?.open(
            route = TelegramFolderCreateRoute(accountId = accountId ?: state.value.account),
            presentation = RoutePresentation.Sheet,
        )
    }

    override fun connect() {
        // When the current state offers account actions, this opens the add-account sheet.
        // Otherwise it only selects this source.
        if (state.value.accountActions.isNotEmpty()) {
            services.navigator?.open(
                route = TelegramAddAccountRoute,
                presentation = RoutePresentation.Sheet,
            )
        } else {
            services.sourceSelection.select(source = ID)
        }
    }

    public companion object {
        public const val ID: String = "telegram"

        public const val ORDER: Int = 10

        /**
         * This is the grace period passed to WhileSubscribed. If a subscriber returns within 5
         * seconds, the upstream feeds keep running and are not restarted.
         */
        private const val STOP_TIMEOUT_MILLIS: Long = 5_000L
    }
}
