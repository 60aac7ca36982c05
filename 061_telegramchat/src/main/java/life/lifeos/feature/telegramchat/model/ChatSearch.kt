/*
 * Chat history search kept as one ChatSearchState flow, changed by open, close, query, filter,
 * retry and more. Query, filter and retry go through ask, which cancels the running job, waits the
 * search pause, then replaces the results via answer. More pages older matches by cursor and
 * merges them through appended. The job field holds the latest launched request, so a new ask or
 * close cancels it.
 */
package life.lifeos.feature.telegramchat.model

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.contracts.TelegramMessageSearch
import life.lifeos.core.contracts.TelegramSearchFilter
import life.lifeos.core.featurekit.telegram.commandFailure
import life.lifeos.core.featurekit.telegram.offline
import life.lifeos.core.strings.Localizer
import life.lifeos.core.sync.Sleeper
import life.lifeos.core.telegram.TelegramDialogSearch
import life.lifeos.core.telegram.TelegramMessageQuery
import life.lifeos.core.telegram.TelegramWrite

/**
 * Поиск по истории чата.
 *
 * Ошибка догрузки не теряет прежние результаты; догрузка листает старшие
 * совпадения по курсору [SearchMore.before] и отбрасывает уже показанные.
 */
public class ChatSearch(
    private val searcher: MessageSearcher,
    private val localizer: Localizer,
    private val sleeper: Sleeper,
    private val scope: CoroutineScope,
) {

    private val mutable: MutableStateFlow<ChatSearchState> = MutableStateFlow(ChatSearchState())

    private var job: Job? = null

    public val state: StateFlow<ChatSearchState> = mutable.asStateFlow()

    /** Открывает пустой поиск. */
    public fun open() {
        mutable.value = ChatSearchState(true)
    }

    /** Закрывает поиск и отменяет идущий запрос. */
    public fun close() {
        job?.cancel()
        mutable.value = ChatSearchState()
    }

    /** Новый текст запроса, не длиннее 128 символов. */
    public fun query(text: String) {
        ask(text.take(128), mutable.value.filter)
    }

    public fun filter(filter: TelegramSearchFilter?) {
        ask(mutable.value.query, filter)
    }

    public fun retry() {
        ask(mutable.value.query, mutable.value.filter)
    }

    /** Догружает следующую страницу, если она есть и ещё не грузится. */
    public fun more() {
        val shown = mutable.value
        // A second call while a page is loading returns here instead of launching another request.
        val more = shown.more?.takeIf { !it.loading } ?: return
        mutable.value = shown.copy(more = more.copy(loading = true, failure = null))
        job = scope.launch {
            val write = searcher.search(
                TelegramMessageQuery(shown.query.trim(), shown.filter, more.before),
            )
            // Merges into the state current at completion rather than the snapshot taken before
            // launch.
            mutable.value = appended(mutable.value, more, write)
        }
    }

    /** Отменяет прежний запрос и после паузы спрашивает заново. */
    private fun ask(query: String, filter: TelegramSearchFilter?) {
        job?.cancel()
        val asked = ChatSearchState(true, query, filter)
        // A state that does not ask is shown as is, with no request and no loading flag.
        if (!asked.asks) {
            mutable.value = asked
            return
        }
        mutable.value = asked.copy(loading = true)
        job = scope.launch {
            // Cancelling during this pause drops the request, so typing "ab" then "abc" quickly
            // searches only "abc".
            sleeper.sleep(TelegramDialogSearch.PAUSE)
            mutable.value = answer(asked, searcher.search(TelegramMessageQuery(query.trim(), filter)))
        }
    }

    private fun answer(
        asked: ChatSearchState,
        write: TelegramWrite<TelegramCommandStatus>,
    ): ChatSearchState {
        localizer.commandFailure(write)?.let {
            // Asked was built before loading was set, so a failure also clears loading.
            return asked.copy(failure = it, offline = write.offline)
        }
        val page = page(write)
        return asked.copy(
            hits = page?.hits.orEmpty(),
            more = page?.nextBefore?.let { SearchMore(it) },
        )
    }

    /** Добавляет к показанным только ещё не виденные сообщения. */
    private fun appended(
        shown: ChatSearchState,
        more: SearchMore,
        write: TelegramWrite<TelegramCommandStatus>,
    ): ChatSearchState {
        localizer.commandFailure(write)?.let {
            // Uses the captured more, whose loading is false, so the page cursor stays for a retry
            // while earlier hits are kept.
            return shown.copy(more = more.copy(failure = it))
        }
        val page = page(write)
        val known = shown.hits.orEmpty().mapTo(HashSet()) { it.message.id }
        // HashSet.add returns false for an id already seen, so shown ids {5, 4} and page [4, 3, 3]
        // give fresh [3].
        val fresh = page?.hits.orEmpty().filter { known.add(it.message.id) }
        return shown.copy(
            hits = shown.hits.orEmpty() + fresh,
            more = page?.nextBefore?.let { SearchMore(it) },
        )
    }

    /**
     * Reached only after commandFailure returned null; a result of another type yields null,
     * meaning no hits and no next page.
     */
    @Suppress("UNCHECKED_CAST")
    private fun page(write: TelegramWrite<TelegramCommandStatus>): TelegramMessageSearch? =
        (write as TelegramWrite.Accepted<TelegramCommandStatus>).value.result as? TelegramMessageSearch
}
