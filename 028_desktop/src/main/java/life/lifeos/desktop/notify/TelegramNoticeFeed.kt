/*
 * Streams live notice candidates across all connected Telegram accounts that have push on.
 * candidates() keeps the account list started and, whenever the set of push-enabled ids changes,
 * drops the previous per-account flows and combines fresh ones built by ofAccount. Each account
 * flow starts that account's overview, then its dialog feed, and maps every feed state into
 * candidates through one shared TelegramCandidates. Each start is paired with a stop in finally,
 * so cancelling the collector releases the resources in reverse order.
 */
package life.lifeos.desktop.notify

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.telegram.TelegramAccountClient
import life.lifeos.core.telegram.TelegramAccounts

/**
 * Слушает весь подключённый Telegram и отдаёт кандидаты нотификаций по всем аккаунтам.
 */
class TelegramNoticeFeed(private val services: AppServices) {

    /**
     * One instance serves every account; the localizer is read through a lambda on each use.
     */
    private val dialogCandidates = TelegramCandidates(
        localizer = { services.localizer },
        now = services.timeEnvironment::now,
    )

    /** Живые кандидаты по ВСЕМ аккаунтам для уведомлений (пусто, если таких нет). */
    fun candidates(): Flow<List<NoticeCandidate>> =
        flow {
            // Список аккаунтов держится запущенным, пока собирается поток.
            val accounts = services.telegram.accounts
            accounts.start()
            try {
                emitAll(
                    accounts.state
                        .map { it.notifyingAccounts() }
                        .distinctUntilChanged()
                        .flatMapLatest { ids ->
                            if (ids.isEmpty()) {
                                // combine over an empty list would complete without emitting, so
                                // an explicit empty list clears earlier notices.
                                flowOf(emptyList())
                            } else {
                                // Emits only after every account has emitted once, then flattens
                                // in id order; accounts a and b with 2 and 1 candidates give 3.
                                combine(ids.map(::ofAccount)) { it.toList().flatten() }
                            }
                        },
                )
            } finally {
                accounts.stop()
            }
        }

    // Кандидаты одного аккаунта; обзор аккаунта запущен, пока собирается поток.
    private fun ofAccount(accountId: String): Flow<List<NoticeCandidate>> =
        flow {
            val account = services.telegram.accountOf(accountId)
            val overview = account.overview
            overview.start()
            try {
                emitAll(account.dialogs(accountId))
            } finally {
                overview.stop()
            }
        }

    private fun TelegramAccountClient.dialogs(accountId: String): Flow<List<NoticeCandidate>> =
        flow {
            val f = dialogFeed()
            f.start()
            try {
                emitAll(
                    f.state.map { feedState ->
                        dialogCandidates.of(
                            dialogs = feedState.list?.dialogs.orEmpty(),
                            previews = previews.previews.value,
                            accountId = accountId,
                        )
                    },
                )
            } finally {
                f.stop()
            }
        }
}

/** Ids of the connected accounts whose push is on: only these raise notices. */
private fun TelegramAccounts.notifyingAccounts(): List<String> =
    connected.filter { it.push }.map { it.accountId }
