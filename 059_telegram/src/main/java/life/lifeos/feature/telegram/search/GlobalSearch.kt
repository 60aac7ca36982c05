package life.lifeos.feature.telegram.search

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.contracts.TelegramMessageSearch
import life.lifeos.core.contracts.TelegramPeerSearch
import life.lifeos.core.featurekit.telegram.commandFailure
import life.lifeos.core.strings.Localizer
import life.lifeos.core.sync.Sleeper
import life.lifeos.core.telegram.TelegramDialogSearch
import life.lifeos.core.telegram.TelegramWrite

/**
 * PEOPLE/MESSAGES side-by-side search; the MESSAGES side is scoped per [SearchKind].
 */
internal class GlobalSearch(
    private val ports: SearchPorts,
    private val localizer: Localizer,
    private val sleeper: Sleeper,
    private val scope: CoroutineScope,
    /** Whether the app is offline; read each time a search starts. */
    private val offline: () -> Boolean = { false },
) {
    private val mutable = MutableStateFlow(GlobalSearchState())
    private var jobs: List<Job> = emptyList()

    /** The live search state. */
    val state: StateFlow<GlobalSearchState> = mutable.asStateFlow()

    /** Trimmed and capped at 128 characters; waits [TelegramDialogSearch.PAUSE] before searching. */
    fun query(text: String) = start(text.trim().take(128), mutable.value.kind, pause = true)

    /**
     * Move the MESSAGES side to a declared scope: a different call, fired exactly when
     * the choice is made.
     */
    fun choose(kind: SearchKind) {
        if (kind != mutable.value.kind) start(mutable.value.query, kind, pause = false)
    }

    /** Runs the current search once more, without the pause. */
    fun again() = start(mutable.value.query, mutable.value.kind, pause = false)

    private fun start(query: String, kind: SearchKind, pause: Boolean) {
        // Cancels both sides of the previous search so a slower one cannot land after the new
        // state is set.
        jobs.forEach(Job::cancel)
        if (query.isEmpty()) {
            // An empty query clears both sections but keeps the chosen kind.
            mutable.value = GlobalSearchState(kind = kind)
            return
        }
        // Offline keeps the query but loads nothing.
        if (offline()) {
            mutable.value = GlobalSearchState(query = query, kind = kind)
            return
        }
        val chats = kind == SearchKind.Chats
        // PEOPLE is only searched for the Chats kind; MESSAGES always.
        mutable.value = GlobalSearchState(
            query = query,
            people = if (chats) Section.Loading else Section.Idle,
            messages = Section.Loading,
            kind = kind,
        )
        val sides = buildList<suspend () -> Unit> {
            if (chats) add { loadPeople(query) }
            add { loadMessages(query, kind) }
        }
        jobs = sides.map { side ->
            scope.launch {
                if (pause) sleeper.sleep(TelegramDialogSearch.PAUSE)
                side()
            }
        }
    }

    /** Retries the PEOPLE section alone. */
    fun retryPeople() {
        val query = mutable.value.query
        mutable.update { it.copy(people = Section.Loading) }
        scope.launch { loadPeople(query) }
    }

    /** Retries the MESSAGES section alone, at the declared scope. */
    fun retryMessages() {
        // Query and kind are read together before loading, so the later check matches this exact
        // request.
        val asked = mutable.value
        mutable.update { it.copy(messages = Section.Loading) }
        scope.launch { loadMessages(asked.query, asked.kind) }
    }

    private suspend fun loadPeople(query: String) {
        val write = ports.peers(query)
        // A result of another type gives an empty list, not a failure.
        val section = section(write) { (it as? TelegramPeerSearch)?.hits ?: emptyList() }
        // A retry job is never put in jobs and so is never cancelled; this query check drops its
        // result once the query has changed. A failed search also sets id back to null.
        mutable.update { current ->
            if (current.query == query) current.copy(people = section, peopleCommand = (write as? TelegramWrite.Accepted)?.value?.id) else current
        }
    }

    private suspend fun loadMessages(query: String, kind: SearchKind) {
        val write = ports.messages(query, kind.filter)
        val section = section(write) { (it as? TelegramMessageSearch)?.hits ?: emptyList() }
        // Checks the kind as well, so a late answer for an older scope cannot fill the list shown
        // for the new one.
        mutable.update { current ->
            if (current.query == query && current.kind == kind) current.copy(messages = section) else current
        }
    }

    private fun <Item> section(
        write: TelegramWrite<TelegramCommandStatus>,
        items: (Any?) -> List<Item>,
    ): Section<Item> {
        localizer.commandFailure(write)?.let { failure ->
            return Section.Failed(failure, mayRetry = write !is TelegramWrite.Refused || write.refusal.mayOfferRetry)
        }
        // Reached only when commandFailure reports nothing, which this cast takes to mean
        // Accepted.
        write as TelegramWrite.Accepted
        return Section.Ready(items(write.value.result))
    }
}
