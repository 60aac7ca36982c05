package life.lifeos.core.featurekit

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.sync.AccountDefaults
import life.lifeos.core.sync.AccountKey
import life.lifeos.core.sync.DraftText

/**
 * Черновики composer-а. Ключ включает `.${threadRootId}` для треда, чтобы основной канал не видел
 * черновик в треде и наоборот. Сами строки лежат в `AccountDefaults`. Счётчики явных вставок живут
 * только в памяти.
 */
public class ComposerDrafts(
    private val storage: AccountDefaults,
) {
    private val mutableInsertions = MutableStateFlow<Map<String, Int>>(emptyMap())

    /** Сколько явных append-ов уже принято для каждой композиции после последнего `reset()`. */
    public val insertions: StateFlow<Map<String, Int>> = mutableInsertions.asStateFlow()

    public fun text(
        roomId: String,
        threadRootId: String? = null,
    ): String = storage.string(key(roomId, threadRootId)).orEmpty()

    public fun write(
        text: String,
        roomId: String,
        threadRootId: String? = null,
    ) {
        // Empty text is stored as null; text() reads a missing value back as empty.
        storage.set(text.takeIf { value -> value.isNotEmpty() }, key(roomId, threadRootId))
    }

    public fun append(
        insertion: String,
        roomId: String,
        threadRootId: String? = null,
    ): Boolean {
        // A null result leaves both draft and counter unchanged and returns false.
        val next = DraftText.appending(insertion, text(roomId, threadRootId)) ?: return false
        write(next, roomId, threadRootId)
        val destination = insertionKey(roomId, threadRootId)
        // A missing key counts as 0, so the first append to room r gives r to 1.
        mutableInsertions.update { current -> current + (destination to (current[destination] ?: 0) + 1) }
        return true
    }

    /**
     * Same suffix scheme as the draft key: room r with root t gives r.t.
     */
    public fun insertionKey(
        roomId: String,
        threadRootId: String? = null,
    ): String = roomId + threadRootId?.let { root -> ".$root" }.orEmpty()

    public fun reset() {
        // Clears only the in-memory counters; stored drafts remain.
        mutableInsertions.value = emptyMap()
    }

    /** Без треда суффикс ключа пуст. */
    private fun key(
        roomId: String,
        threadRootId: String?,
    ) = AccountKey.session("draft.$roomId${threadRootId?.let { root -> ".$root" }.orEmpty()}")
}
