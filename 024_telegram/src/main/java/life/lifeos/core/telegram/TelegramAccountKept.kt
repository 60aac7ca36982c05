package life.lifeos.core.telegram

import life.lifeos.core.contracts.TelegramAccountState
import life.lifeos.core.contracts.TelegramAccountStatus
import life.lifeos.core.network.ApiClient

/**
 * Части, живущие вместе с одним Telegram-аккаунтом: запись, присутствие, фиды,
 * стор, показанные списки и профили.
 */
class TelegramAccountKept(
    val network: ApiClient,
    val writes: TelegramWrites,
    val presence: PresenceHold,
    val previews: TelegramPreviewFeed,
    val overview: TelegramOverviewFeed,
    val store: TelegramStore,
    val shownLists: TelegramShownLists = TelegramShownLists(),
    val profiles: TelegramProfiles = TelegramProfiles(),
) {
    /**
     * Пришёл статус аккаунта: передаём его в стор. Если аккаунт не подключён, показанные
     * списки сбрасываются, а непустые превью забываются с причиной из состояния.
     */
    suspend fun noticed(status: TelegramAccountStatus, ticket: Long?) {
        // The store receives every status first, whatever its state. Lists and previews are reset
        // only after that.
        store.noticed(status, ticket)
        if (status.state == TelegramAccountState.Connected) {
            shownLists.connected()
        } else {
            shownLists.forget()
            // Skipped when no preview texts are held. The raw value of the state is passed as the
            // reason.
            if (previews.previews.value.texts.isNotEmpty()) previews.forget(status.state.raw)
        }
    }

    /** Переключение на другую учётку: сбрасывается всё, что принадлежало прежней. */
    fun switched() {
        // Unlike forget, overview and presence are left running here, and the store is switched
        // rather than cleared.
        shownLists.forget()
        profiles.forget()
        store.switched()
        previews.forget("account_switched")
    }

    /** Выход из аккаунта: сбрасывается состояние и снимается присутствие. */
    suspend fun forget() {
        // The store is not touched on sign-out.
        shownLists.forget()
        profiles.forget()
        previews.forget("sign_out")
        overview.forget()
        presence.forget()
    }

    companion object {
        /**
         * Собирает части аккаунта; фид обзора передаёт пришедшие статусы обратно в [noticed].
         */
        fun of(
            parts: TelegramParts,
            account: TelegramAccount,
            network: ApiClient,
            store: TelegramStore,
        ): TelegramAccountKept {
            val writes = TelegramWrites(
                parts.intents,
                TelegramCommands(TelegramLookupApi(network, account), parts.hints),
                parts.hints.logger,
            )
            val api = TelegramAccountApi(network, account)
            // The overview callback needs kept, and kept needs overview, so kept is assigned after
            // both exist. If the callback ran before that assignment, reading kept would throw
            // UninitializedPropertyAccessException.
            lateinit var kept: TelegramAccountKept
            val overview = TelegramOverviewFeed(api, parts.hints, store) { status, ticket ->
                kept.noticed(status, ticket)
            }
            kept = TelegramAccountKept(
                network, writes, PresenceHold(api, parts),
                TelegramPreviewFeed(api, parts, store), overview, store,
            )
            return kept
        }
    }
}
