package life.lifeos.feature.telegram.search

import kotlinx.coroutines.cancel
import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.contracts.TelegramOpenedChat
import life.lifeos.core.contracts.TelegramSearchFilter
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.telegram.commandFailure
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.TelegramAccountClient
import life.lifeos.core.telegram.TelegramChatWay
import life.lifeos.core.telegram.TelegramDialogSearch
import life.lifeos.core.telegram.TelegramPeer
import life.lifeos.core.telegram.TelegramWrite

/** The search screen's lookups for one Telegram account: a chat search and a global search. */
internal class TelegramSearchModel(
    private val services: AppServices,
    accountId: String?,
) {
    /**
     * Cancelled in close(), which stops the work both searches start on it.
     */
    private val scope = services.featureScope("telegram-search")

    // The account the searches and the chat opening go through.
    private val account: TelegramAccountClient = services.telegram.accountOf(accountId)

    /**
     * Read on each call rather than captured once, so every search sees the current network state.
     */
    private fun offline(): Boolean = services.connection.isWaitingForNetwork

    /** Search over the account's chats. */
    val chats: TelegramDialogSearch =
        account.dialogSearch(scope) { offline() }

    /** The global search over people and messages. */
    val global = GlobalSearch(
        ports =
            object : SearchPorts {
                override suspend fun peers(query: String): TelegramWrite<TelegramCommandStatus> =
                    account.lookups.searchPeers(query)

                override suspend fun messages(
                    query: String,
                    filter: TelegramSearchFilter?,
                ): TelegramWrite<TelegramCommandStatus> =
                    account.lookups.searchMessages(query, filter = filter)
            },
        localizer = services.localizer,
        sleeper = services.sync.sleeper,
        scope = scope,
        offline = { offline() },
    )

    /** A keystroke drives both searches at once. */
    fun query(text: String) {
        chats.search(text, immediate = true)
        global.query(text)
    }

    /** Pick the kind of global results to show. */
    fun choose(kind: SearchKind) {
        global.choose(kind)
    }

    /** "Try again": re-runs both searches. */
    fun recovered() {
        chats.retry()
        global.again()
    }

    fun close() {
        // The chat search is closed before its scope is cancelled.
        chats.close()
        scope.cancel()
    }

    /**
     * Open the chat of a found person through the people search's command; yields a failure text
     * when the peer or the command is missing or the backend refuses.
     */
    suspend fun open(peer: String): Opened {
        // Only account peers open; other peer kinds or an unparsable string fail with the generic
        // error.
        val account = TelegramPeer.parse(peer) as? TelegramPeer.Account
            ?: return Opened.Failed(services.localizer.text(StringKeys.errorUnknown))
        // The command comes from the latest people results; with none yet there is nothing to open
        // through.
        val path = global.state.value.peopleCommand
            ?: return Opened.Failed(services.localizer.text(StringKeys.errorUnknown))
        val write = this.account.lookups.openChat(TelegramChatWay.Found(commandId = path, peer = account))
        // The cast below relies on a null failure text here meaning the write was accepted.
        services.localizer.commandFailure(write)?.let { return Opened.Failed(it) }
        val result = (write as TelegramWrite.Accepted).value.result as? TelegramOpenedChat
        // An accepted write whose result is not an opened chat still yields the generic error.
        return if (result != null) Opened.Chat(result.peer) else Opened.Failed(services.localizer.text(StringKeys.errorUnknown))
    }
}
