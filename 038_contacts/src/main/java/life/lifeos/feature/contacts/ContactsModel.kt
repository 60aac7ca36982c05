/*
 * Keeps the contact book's state in one flow that the screen reads. A load fills the saved
 * contacts and then the suggested people. An edited query feeds a server search that runs on the
 * given scope through one shared LatestRequest. The one-contact moves (save, rename, remove, talk)
 * share a guard that lets one run at a time. Every change goes through update on a single
 * MutableStateFlow, so coroutines that overlap each apply their copy to the latest state. Failures
 * are wrapped into ApiError, logged with their reason and kept in a separate field for each kind.
 */
package life.lifeos.feature.contacts

import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.AddContactInput
import life.lifeos.core.contracts.ContactSearchPage
import life.lifeos.core.contracts.ContactSummary
import life.lifeos.core.contracts.PersonSummary
import life.lifeos.core.featurekit.people.FaceRecognitionSwitch
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.LatestRequest
import life.lifeos.core.sync.addContact
import life.lifeos.core.sync.contacts
import life.lifeos.core.sync.removeContact
import life.lifeos.core.sync.replaceContactAlias
import life.lifeos.core.sync.searchContacts

/**
 * The contact book: the saved contacts, suggested people and the search over both, plus the moves
 * on one contact (rename, talk, remove) and on a found person (save).
 */
class ContactsModel internal constructor(
    private val services: ContactsServices,
    scope: CoroutineScope,
) {
    /**
     * Loading lasts until the first load settles. Failed is reached only when a load fails before
     * any book was shown; once Ready, a later failed load leaves the phase at Ready.
     */
    enum class Phase { Loading, Ready, Failed }

    /**
     * One immutable snapshot, changed only by copy inside update. The load, search and suggestion
     * failures are kept apart, so a failed search or suggestion read can show next to a loaded
     * book.
     */
    data class State(
        val phase: Phase = Phase.Loading,
        val shelf: ContactShelf = ContactShelf(),
        val query: String = "",
        val loadFailure: ApiError? = null,
        val searchFailure: ApiError? = null,
        val suggestionsFailure: ApiError? = null,
        /** The contact or person a move is running on; one move at a time. */
        val pendingId: String? = null,
        /** The last move's failure, cleared when the next move starts. */
        val failure: ApiError? = null,
    ) {
        /** The field holds a term that is searched on the server. */
        val searching: Boolean get() = ContactQuery.searches(query)
    }

    /**
     * The only writable copy of the state; everything outside the model reads the view below.
     */
    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()

    /**
     * Shared by every retrySearch call: cancel stops a pending search, and run takes the work plus
     * a callback that gets the Result. The sleeper comes from the services, so a test can pass one
     * that returns at once.
     */
    private val search = LatestRequest(scope = scope, delay = SearchPause, sleeper = services.sleeper)

    /** Loads the saved contacts, then the suggestions; a failed suggestion read keeps the book. */
    suspend fun load() {
        // Cleared before the attempt, so a successful retry leaves no stale load failure behind.
        mutableState.update { it.copy(loadFailure = null) }
        try {
            val saved = services.messenger.contacts().contacts
            // The first successful read moves the phase to Ready.
            mutableState.update { it.copy(phase = Phase.Ready, shelf = it.shelf.replaceSaved(saved)) }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so a cancelled load ends its coroutine instead of being
            // recorded as a failure.
            throw e
        } catch (e: Exception) {
            val failure = ApiError.wrap(e)
            services.logger.warning("contacts_load_failed", mapOf("reason" to failure.logReason))
            // A book already shown stays on screen; only a first load turns into the failed phase.
            mutableState.update {
                // Worked cases: Loading becomes Failed, Failed stays Failed, and Ready stays Ready
                // while loadFailure is still set.
                it.copy(loadFailure = failure, phase = if (it.phase == Phase.Ready) Phase.Ready else Phase.Failed)
            }
            // Returning here skips the suggestions, so a failed book read never asks for them.
            return
        }
        // Suggestions come after the saved list, and their failure sets only suggestionsFailure.
        loadSuggestions()
    }

    /**
     * Also called on its own by the screen's retry; it never reads or changes the phase.
     */
    suspend fun loadSuggestions() {
        mutableState.update { it.copy(suggestionsFailure = null) }
        try {
            val people = services.messenger.companions().people
            // The test shows that suggestions leave out people who are already saved: p-bob is a
            // companion and a contact, and only p-carol and p-dan are suggested.
            mutableState.update { it.copy(shelf = it.shelf.replaceSuggested(people)) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            val failure = ApiError.wrap(e)
            services.logger.warning("contacts_suggestions_failed", mapOf("reason" to failure.logReason))
            mutableState.update { it.copy(suggestionsFailure = failure) }
        }
    }

    /** Clamps the edited query and searches it once the field is still. */
    fun edit(query: String) {
        // The stored query is clamped first; retrySearch reads it back from the state rather than
        // from the argument.
        mutableState.update { it.copy(query = ContactQuery.clamp(query)) }
        retrySearch()
    }

    /**
     * Also the screen's retry after a failed search. It always clears the earlier results and
     * error, so found stays null until the server answers.
     */
    fun retrySearch() {
        val term = ContactQuery.term(state.value.query)
        mutableState.update { it.copy(searchFailure = null, shelf = it.shelf.replaceFound(null)) }
        // A term too short to search, or over the server's handle limit, sends no request.
        if (!ContactQuery.searches(term) || ContactQuery.exceedsServerLimit(term)) {
            // Stops any search that is still waiting or running for an earlier term.
            search.cancel()
            // A term that is searchable but over the limit gets an empty page, so the list shows
            // no matches. A term that is too short leaves found null; per the test, "c" sends no
            // request and "ca" does.
            if (ContactQuery.searches(term)) {
                mutableState.update { it.copy(shelf = it.shelf.replaceFound(ContactSearchPage(emptyList(), emptyList()))) }
            }
            return
        }
        // The work runs on the model's scope, and the callback writes either the page or the
        // failure into the state.
        search.run(work = { services.messenger.searchContacts(term) }) { result ->
            result.onSuccess { page -> mutableState.update { it.copy(shelf = it.shelf.replaceFound(page)) } }
            result.onFailure { error ->
                val failure = ApiError.wrap(error)
                // A search that ended by cancellation is neither logged nor shown.
                if (failure.isCancellation) return@onFailure
                services.logger.warning("contacts_search_failed", mapOf("reason" to failure.logReason))
                mutableState.update { it.copy(searchFailure = failure) }
            }
        }
    }

    /** Saves a found or suggested person as a contact. */
    suspend fun save(person: PersonSummary) {
        // The guard is keyed on the person's id, so that id is the pendingId while the add runs.
        move(person.id, "contact_add_failed") {
            val saved = services.messenger.addContact(AddContactInput(personId = person.id))
            // keep puts the server's contact on the shelf; the test shows the person then drops
            // out of the suggestions.
            mutableState.update { it.copy(shelf = it.shelf.keep(saved.contact)) }
            // The confirmation follows only a successful add. A failed call throws before it, and
            // move records the failure.
            services.notices.confirm(StringKeys.conversationPersonCardContactAdded)
        }
    }

    /** Puts a contact added elsewhere (the add sheet) on the shelf. */
    fun keep(contact: ContactSummary) {
        // Not a move: there is no pendingId and no server call, because the sheet has already
        // saved the contact.
        mutableState.update { it.copy(shelf = it.shelf.keep(contact)) }
    }

    /** Replaces the contact's alias; a blank alias clears it. */
    suspend fun rename(contact: ContactSummary, alias: String) {
        move(contact.id, "contact_rename_failed") {
            // The alias is trimmed, and an empty result becomes null: "  Bobby " is sent as
            // "Bobby", and "   " sends alias null.
            val saved = services.messenger.replaceContactAlias(contact.id, alias.trim().ifEmpty { null })
            // The shelf takes the contact the server returned, not the alias typed here.
            mutableState.update { it.copy(shelf = it.shelf.keep(saved.contact)) }
        }
    }

    /**
     * The contact leaves the shelf only after the server call returns. A refused removal throws
     * first, so the contact stays, as the test checks with three contacts left.
     */
    suspend fun remove(contact: ContactSummary) {
        move(contact.id, "contact_remove_failed") {
            services.messenger.removeContact(contact.id)
            mutableState.update { it.copy(shelf = it.shelf.forget(contact.id)) }
            // The toast names the contact through ContactIndex.name, which prefers an alias over
            // the display name.
            services.notices.confirm(StringKeys.messengerContactsRemoveDone, mapOf("name" to ContactIndex.name(contact)))
        }
    }

    /** Opens the direct chat with the person. */
    suspend fun talk(personId: String) {
        // A failure from openDirectChat is logged and lands in state.failure, the notice that
        // ContactsServices leaves to the caller.
        move(personId, "contact_talk_failed") { services.openDirectChat(personId) }
    }

    /** The face recognition switch of one contact. */
    fun faceSwitch(personId: String): FaceRecognitionSwitch =
        FaceRecognitionSwitch(personId, services.messenger, services.logger)

    /**
     * The shared guard for one-contact actions. The check and the claim of pendingId happen inside
     * one update, so two moves launched together cannot both start. update may rerun its lambda
     * when it races, which is why started is assigned on each run rather than once.
     */
    private suspend fun move(id: String, event: String, work: suspend () -> Unit) {
        var started = false
        mutableState.update { current ->
            started = current.pendingId == null
            if (started) current.copy(pendingId = id, failure = null) else current
        }
        // A move asked for while another runs is dropped.
        if (!started) return
        try {
            work()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            val failure = ApiError.wrap(e)
            services.logger.warning(event, mapOf("reason" to failure.logReason))
            mutableState.update { it.copy(failure = failure) }
        } finally {
            // finally releases the slot on success, failure and cancellation alike, so the book
            // never stays blocked after a move ends.
            mutableState.update { it.copy(pendingId = null) }
        }
    }

    private companion object {
        /**
         * How long the search request waits before it asks the server.
         */
        val SearchPause = 300.milliseconds
    }
}
