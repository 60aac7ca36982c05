package life.lifeos.core.featurekit.people

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.BlockedPeopleList
import life.lifeos.core.contracts.PersonDetail
import life.lifeos.core.sync.MessengerApi
import life.lifeos.core.sync.blockPerson
import life.lifeos.core.sync.unblockPerson

/**
 * Person-level blocks for the signed-in account.
 *
 * Tracks, in memory, the block state of people as reported by the server: fed by responses
 * that carry `blockedByMe`, by blocked-people snapshots, by the uniform `person_blocked`
 * refusal of the message-send gate, and by block/unblock calls performed here.
 * Nothing is persisted; [forget] clears the recorded state.
 */
class PersonBlocks(
    private val messenger: MessengerApi,
) {
    // Person-id → server-reported block state for the signed-in person; starts empty.
    private val flags = MutableStateFlow<Map<String, Boolean>>(emptyMap())

    /** Server-reported block state to date; ids never reported on read as not blocked (see [isBlocked]). */
    val known: StateFlow<Map<String, Boolean>> = flags.asStateFlow()

    /** True when the feed is known to report a block of [personId] by the signed-in person. */
    fun isBlocked(personId: String): Boolean = flags.value[personId] == true

    /** Records [person]'s own report of the viewer's block state; absent flags are no data. */
    fun learn(person: PersonDetail) {
        // A null flag keeps any earlier entry for this id.
        person.blockedByMe?.let { remember(person.id, it) }
    }

    /** Records a blocked-people snapshot — the list is a complete set, so known ids flip either way. */
    fun learn(list: BlockedPeopleList) {
        val blockedIds = list.people.map { it.id }.toHashSet()
        // Known ids are rewritten from the list and unseen listed ids are added as blocked; for
        // example, {a=true, b=false} with list [b] becomes {a=false, b=true}.
        flags.update { current ->
            current.mapValues { (id, _) -> id in blockedIds } + blockedIds.associateWith { true }
        }
    }

    /** The message-send gate refused with the uniform reason for [personId] — the chat is blocked. */
    fun learn(personId: String, refusalCode: String?) {
        // Any other code, including null, leaves the recorded state untouched.
        if (refusalCode == PERSON_BLOCKED) remember(personId, true)
    }

    /**
     * Blocks [personId] server-side and records the fact; a failing call throws with the
     * recorded state unchanged.
     */
    suspend fun block(personId: String) {
        // The server call runs first, so if it throws, the recording below is skipped and the
        // recorded state stays unchanged.
        messenger.blockPerson(personId)
        remember(personId, true)
    }

    /** Lifts [personId]'s block server-side and records the fact; throws like [block]. */
    suspend fun unblock(personId: String) {
        messenger.unblockPerson(personId)
        remember(personId, false)
    }

    /** Drops everything recorded so far. */
    fun forget() {
        // Afterwards isBlocked reports false for every id until it is learned again.
        flags.value = emptyMap()
    }

    private fun remember(
        personId: String,
        blocked: Boolean,
    ) = flags.update { it + (personId to blocked) }

    companion object {
        /** Refusal code the message-send gate reports when the recipient is blocked. */
        const val PERSON_BLOCKED: String = "person_blocked"
    }
}
