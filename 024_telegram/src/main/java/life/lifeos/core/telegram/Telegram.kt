/*
 * Wires up the Telegram feature around a map of per-account state that kept creates lazily, with
 * several feeds sharing the Earliest account's writes. The accounts feed hands each account
 * listing to seen and then to disk. When seen detects that the live account changed, it reports
 * the switch to Earliest's state, and the Earliest network client reruns recheck to refresh the
 * account list and the Earliest overview. forget clears the feeds, seen and each kept account,
 * then all disk data.
 */
package life.lifeos.core.telegram

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.StateFlow
import life.lifeos.core.sync.SyncTopic

class Telegram internal constructor(private val parts: TelegramParts) {

    /**
     * computeIfAbsent in kept builds each account's state once, so every client that account()
     * returns for the same account shares it.
     */
    private val byAccount = ConcurrentHashMap<TelegramAccount, TelegramAccountKept>()

    private val disk = TelegramDisk(parts.storage, parts.hints.scope, parts.platform.localMedia)
    // Смена живого аккаунта сообщается состоянию Earliest.
    private val seen = TelegramSeenAccount { kept(TelegramAccount.Earliest).switched() }
    // Клиент Earliest при смене аккаунта перечитывает список и обзор.
    private val earliest = TelegramSeenClient(parts.api, seen) { recheck() }

    /**
     * kept(Earliest) already runs here during construction, so byAccount, disk, seen and earliest
     * must stay declared above this property or kept would see them uninitialized.
     */
    val accounts = TelegramAccountsFeed(
        api = parts.api,
        hints = parts.hints,
        follow = AccountsFollow(
            writes = kept(TelegramAccount.Earliest).writes,
            disk = AccountsDisk(disk::ticket, { list, ticket ->
                seen.listed(list)
                // seen is told about the list before disk stores it, which lets seen spot a change
                // of the live account from the fresh listing.
                disk.listed(list, ticket)
            }, disk::forgetAll, disk::accounts),
            primaryChanged = { kept(TelegramAccount.Earliest).overview.refresh() },
        ),
    )

    val switches: StateFlow<Int> = seen.switches

    val logins = TelegramLogins(
        api = TelegramLoginApi(parts.api),
        writes = kept(TelegramAccount.Earliest).writes,
    )

    val savedChat = TelegramSavedChatFeed(
        accounts = accounts,
        accountOf = { id -> accountOf(id) },
        hints = parts.hints,
        features = parts.features,
    )

    val groups = TelegramGroups(parts.api, parts.hints)

    val savedExport: TelegramSavedExport = TelegramSavedExport(parts.api, kept(TelegramAccount.Earliest).writes)

    val savedExports: TelegramSavedExports =
        TelegramSavedExports(parts.api, kept(TelegramAccount.Earliest).writes, parts.hints)

    val imports = TelegramImports(
        api = parts.api,
        writes = kept(TelegramAccount.Earliest).writes,
        hints = parts.hints,
    )

    /**
     * Each call creates a new client object, but it wraps the same kept state as earlier calls for
     * that account.
     */
    fun account(account: TelegramAccount = TelegramAccount.Earliest): TelegramAccountClient =
        TelegramAccountClient(parts, account, kept(account))

    // Без id — аккаунт Earliest.
    fun accountOf(accountId: String?): TelegramAccountClient =
        account(accountId?.let { TelegramAccount.Chosen(it) } ?: TelegramAccount.Earliest)

    suspend fun restore() {
        accounts.restore()
    }

    suspend fun forget() {
        accounts.forget()
        savedChat.forget()
        seen.forget()
        // Only the state inside each entry is cleared; the entries themselves stay in byAccount.
        byAccount.values.forEach { it.forget() }
        disk.forgetAll()
    }

    private suspend fun recheck() {
        accounts.refresh()
        kept(TelegramAccount.Earliest).overview.refresh()
    }

    /**
     * Earliest gets the switch-watching client and a seen-based owner, while Chosen uses the plain
     * api and an owner fixed to its id.
     */
    private fun kept(account: TelegramAccount): TelegramAccountKept = byAccount.computeIfAbsent(account) { a ->
        when (a) {
            TelegramAccount.Earliest -> TelegramAccountKept.of(
                parts = parts,
                account = a,
                network = earliest,
                store = TelegramStore(disk, EarliestOwner(seen, disk)),
            )
            is TelegramAccount.Chosen -> TelegramAccountKept.of(
                parts = parts,
                account = a,
                network = parts.api,
                store = TelegramStore(disk, ChosenOwner(a.accountId)),
            )
        }
    }

    companion object {
        val topics = setOf(SyncTopic.Telegram)
        val activityTopics = setOf(SyncTopic.TelegramActivity)

        // Префикс имени файлового снимка.
        const val SNAPSHOTS: String = "telegram-"
    }
}
