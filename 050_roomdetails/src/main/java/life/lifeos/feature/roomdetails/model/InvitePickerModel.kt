package life.lifeos.feature.roomdetails.model

import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import life.lifeos.core.contracts.ContactSummary
import life.lifeos.core.contracts.PersonSummary
import life.lifeos.core.featurekit.shownName
import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.LatestRequest
import life.lifeos.core.sync.PeopleQuery
import life.lifeos.core.sync.contacts
import life.lifeos.core.sync.searchContacts
import life.lifeos.feature.roomdetails.rules.InviteListing

/**
 * The invite picker: the contact list, search as you type, the selection and
 * sending the invites.
 */
class InvitePickerModel(
    val invitations: RoomInvitationsModel,
    val scope: CoroutineScope,
) {
    data class State(
        val query: String = "",

        /** The contacts shown while no search runs. */
        val contacts: List<PersonSummary> = emptyList(),
        val found: List<PersonSummary> = emptyList(),

        /** The query [found] answered; see [searchSettled]. */
        val foundQuery: String? = null,

        val contactsLoaded: Boolean = false,
        val contactsFailure: ApiError? = null,
        val searchFailure: ApiError? = null,
        val refusals: List<InviteRefusal> = emptyList(),
        val selected: List<PersonSummary> = emptyList(),
    ) {
        /**
         * Surrounding spaces are ignored, so "  ann " and "ann" are one term.
         */
        val term: String get() = query.trim()

        /** Whether [term] calls for a search rather than the contact list. */
        val searching: Boolean get() = PeopleQuery.needsSearch(term)

        /** The people are for this exact query, not the last one's leftovers. */
        val searchSettled: Boolean get() = !searching || foundQuery == term

        /** The failure belonging to what is shown: the search or the contacts. */
        val failure: ApiError? get() = if (searching) searchFailure else contactsFailure

        /** A non-blank term that doesn't call for a search. */
        val shortQuery: Boolean get() = term.isNotEmpty() && !searching

        /** A search is due for the current term and has neither answered nor failed. */
        val pending: Boolean get() = searching && !searchSettled && searchFailure == null

        /** The query the found people answered while searching, otherwise empty. */
        val listingQuery: String get() = foundQuery.takeIf { searching }.orEmpty()

        /** Whether there is a list to show: search results or the loaded contacts. */
        val listingShown: Boolean get() = listingQuery.isNotEmpty() || contactsLoaded

        /** Search results while [listingQuery] is set, otherwise the contacts. */
        val listed: List<PersonSummary>
            get() = if (listingQuery.isNotEmpty()) found else contacts
    }

    private val details: RoomDetailsModel = invitations.details

    /** What the picker lists, what is selected, and who can't be invited. */
    fun listing(state: State, invitationsState: RoomInvitationsModel.State): InviteListing =
        InviteListing(
            state.listed,
            state.selected,
            InviteListing.Barriers(
                details.access?.memberIds ?: emptySet(),
                invitationsState.board.waitingInviteeIds,
                invitationsState.permanentRefusals,
            ),
        )

    val state: StateFlow<State>
    private val mutableState = MutableStateFlow(State())
    private val search = LatestRequest(scope, 300.toDuration(DurationUnit.MILLISECONDS), details.services.sync.sleeper)

    init {
        state = mutableState.asStateFlow()
    }

    fun dispose() {
        // Cancelling the scope also stops any search still waiting or running; the model isn't
        // meant to be used afterwards.
        scope.cancel()
    }

    fun edit(query: String) {
        mutableState.update { it.copy(query = query) }
        scheduleSearch()
    }

    fun toggle(person: PersonSummary) {
        mutableState.update {
            // The listing is rebuilt from the state being updated and the current invitation
            // state, so the toggle sees the present members, waiting invitees and permanent
            // refusals.
            it.copy(selected = listing(it, invitations.state.value).toggled(person))
        }
    }

    /** Loads the contact list shown while no search runs; a failure is kept in [State.contactsFailure]. */
    suspend fun loadContacts() {
        // On failure the read gives null: the failure is stored, and the contacts loaded before
        // stay shown.
        val list = details.read("invite_contacts_failed", { failure ->
            mutableState.update { it.copy(contactsFailure = failure) }
        }) { details.services.messenger.contacts() } ?: return
        mutableState.update {
            it.copy(
                contacts = list.contacts.map { c -> c.toPerson() },
                contactsLoaded = true,
                contactsFailure = null,
            )
        }
    }

    /** Re-ask whichever question the current state shows: the search or the contacts. */
    suspend fun retry() = if (state.value.searching) scheduleSearch() else loadContacts()

    /**
     * Invites the selected people and keeps the refusals; the selection clears.
     * True only when nobody was refused.
     */
    suspend fun submit(): Boolean {
        val ids = state.value.selected
        if (ids.isEmpty()) return false
        // Any outcome other than Delivered returns false and leaves the selection and earlier
        // refusals as they were, so the same people can be sent again.
        val sent = invitations.invite(ids) as? InviteOutcome.Delivered ?: return false
        mutableState.update {
            it.copy(refusals = sent.refusals, selected = emptyList())
        }
        // Delivered with refusals still clears the selection but reports false.
        return sent.refusals.isEmpty()
    }

    private fun scheduleSearch() {
        // The term is captured now so the results record the query they answered; a reply for an
        // older term leaves [State.searchSettled] false once the query has moved on.
        val term = state.value.term
        // A new edit drops the previous term's failure, so the picker shows the new search as
        // pending rather than the old error.
        mutableState.update { it.copy(searchFailure = null) }

        // a term that needs no search looks nothing up; the contact list is shown instead
        if (!PeopleQuery.needsSearch(term)) search.cancel() else search.run(work = {
            details.services.messenger.searchContacts(term)
        }) { result ->
            result.onSuccess { hits ->
                mutableState.update {
                    // Matching contacts come first, then the other people found; both lists are
                    // kept in the order given, with nothing merged or removed.
                    it.copy(
                        found = hits.contacts.map { person -> person.toPerson() } +
                            hits.people,
                        foundQuery = term,
                    )
                }
            }.onFailure { thrown ->
                details.failureOf("invite_search_failed", thrown)?.let { failure ->
                    mutableState.update { it.copy(searchFailure = failure) }
                }
            }
        }
    }

    private fun ContactSummary.toPerson(): PersonSummary =
        PersonSummary(avatarRevision, shownName, handle, id)
}
