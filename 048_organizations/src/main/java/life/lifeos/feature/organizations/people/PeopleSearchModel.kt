package life.lifeos.feature.organizations.people

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import life.lifeos.core.contracts.OrganizationPerson
import life.lifeos.core.network.ApiError
import life.lifeos.feature.organizations.rules.PeopleAnswer
import life.lifeos.feature.organizations.rules.PeopleQuery

/**
 * The people-picker flow: a query, the server's latest answer, the last
 * failure, and the member currently being added (which blocks a second
 * [choose] until the first one ends).
 */
class PeopleSearchModel(private val source: PeopleSource) {

    data class State(
        val query: String = "",
        val answer: PeopleAnswer? = null,
        /** The reason a people search failed, if it did. */
        val failure: ApiError? = null,
        /** Why the member could not be added, if it does fail. */
        val refusal: String? = null,
        /** Set while [choose] runs. */
        val choosingId: String? = null,
    )

    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()

    /** The people actually worth showing. Derived to stay consistent. */
    fun candidates(state: State): List<OrganizationPerson>? {
        val answer = state.answer ?: return null
        /**
         * A null at either step makes candidates null, which searching() reads as a search still
         * due for this query.
         */
        val people = answer.people(state.query) ?: return null
        /**
         * taken() is read on every derivation, so members added since the answer arrived drop out.
         */
        return PeopleQuery.candidates(people, source.taken())
    }

    /** Whether a search is due for this exact query. Derived to stay consistent. */
    fun searching(state: State): Boolean =
        PeopleQuery.searchable(state.query) &&
            candidates(state) == null &&
            state.failure == null

    /** Types into the field. */
    fun edit(query: String) {
        mutableState.update {
            it.copy(
                query = PeopleQuery.clipped(query),
                // A new query drops the last failure and refusal.
                failure = null,
                refusal = null,
            )
        }
    }

    /**
     * Asks the server once for the current query; the answer is stored with
     * the query it was asked for.
     */
    suspend fun run() {
        // The query is read before the suspending search so the answer is stored under the query
        // actually asked, even if edit() changes the field meanwhile.
        val asked = state.value.query
        if (!PeopleQuery.searchable(asked)) return
        try {
            val people = source.search(asked)
            mutableState.update { it.copy(answer = PeopleAnswer(asked, people), failure = null) }
        } catch (error: CancellationException) {
            throw error
        } catch (cause: Exception) {
            val error = ApiError.wrap(cause)
            // A cancellation that arrives wrapped is also kept out of failure.
            if (!error.isCancellation) {
                mutableState.update { it.copy(failure = error) }
            }
        }
    }

    /**
     * Adds [person]. Returns whether it was accepted; on a refusal the
     * reason is kept in [State.refusal].
     */
    suspend fun choose(person: OrganizationPerson): Boolean {
        // A second choose while one is running returns false without calling the source.
        if (state.value.choosingId != null) return false
        mutableState.update { it.copy(choosingId = person.userId, refusal = null) }
        val refusal = try {
            source.choose(person)
        } catch (error: Throwable) {
            mutableState.update { it.copy(choosingId = null) }
            throw error
        }
        mutableState.update { it.copy(choosingId = null, refusal = refusal) }
        return refusal == null
    }
}
