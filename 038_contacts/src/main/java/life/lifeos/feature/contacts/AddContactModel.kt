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
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.LatestRequest
import life.lifeos.core.sync.addContact
import life.lifeos.core.sync.searchContacts

/**
 * Model for adding a contact: searches as the query is edited and adds the
 * person chosen from the results.
 */
class AddContactModel internal constructor(
    private val services: ContactsServices,
    scope: CoroutineScope,
    query: String,
) {
    data class State(
        val query: String = "",
        val preview: AddContactPreview? = null,
        val previewQuery: String? = null,
        val selectedId: String? = null,
        val searchFailure: ApiError? = null,
        val saveFailure: ApiError? = null,
        val saving: Boolean = false,
    ) {
        /** Whether the field holds a term that gets searched; computed from
         * the field rather than stored. */
        val searching: Boolean get() = ContactQuery.searches(query)

        /** A finished result exists for the field's CURRENT term.
         *
         * The preview keeps the previous result while a new search runs, so a
         * result that has not caught up with the field yet must never answer
         * [chosen].
         */
        val settled: Boolean get() = previewQuery == ContactQuery.term(query)

        /** The match the add acts on; null while nothing matches,
         * or while the field has outrun the result the preview shows. */
        val chosen: PersonSummary? get() = if (settled) preview?.chosen(selectedId) else null

        /** False only while saving. */
        val closable: Boolean get() = !saving
    }

    /**
     * The initial query gets the same clamp as edits.
     */
    private val _state = MutableStateFlow(State(query = ContactQuery.clamp(query)))
    val state: StateFlow<State> = _state.asStateFlow()

    private val search =
        LatestRequest(
            scope = scope,
            delay = SearchPause,
            sleeper = services.sleeper,
        )

    fun start() = queryChanged()

    fun retry() = queryChanged()

    /** Clamps the edited query and searches again. */
    fun edit(query: String) {
        _state.update { it.copy(query = ContactQuery.clamp(query)) }
        queryChanged()
    }

    /** Marks a listed person as the one to add. */
    fun select(personId: String) {
        // Not checked here; show drops the id when a later answer no longer lists it.
        _state.update { it.copy(selectedId = personId) }
    }

    /**
     * Adds the chosen person and returns whether the contact now exists;
     * [onAdded] receives the added contact.
     */
    suspend fun add(onAdded: (ContactSummary) -> Unit): Boolean {
        // chosen is null while the field has outrun the preview, so a stale result is never added.
        val person = state.value.chosen ?: return false
        // A second call while one add is in flight returns false instead of sending a duplicate
        // request.
        if (state.value.saving) return false
        _state.update { it.copy(saving = true, saveFailure = null) }
        try {
            val saved = services.messenger.addContact(AddContactInput(personId = person.id))
            // An exception thrown by onAdded is caught below and reported as a save failure.
            onAdded(saved.contact)
            services.notices.confirm(StringKeys.conversationPersonCardContactAdded)
            return true
        } catch (e: CancellationException) {
            // Rethrown so the cancellation completes; `saving` is released below.
            throw e
        } catch (e: Exception) {
            val failure = ApiError.wrap(e)
            _state.update { it.copy(saveFailure = failure) }
            services.logger.warning("contact_add_failed", mapOf("reason" to failure.logReason))
            return false
        } finally {
            // Runs on success, failure and cancellation alike, so the dialog becomes closable
            // again.
            _state.update { it.copy(saving = false) }
        }
    }

    private fun queryChanged() {
        // Every re-search, retry included, starts without either failure shown.
        _state.update { it.copy(searchFailure = null, saveFailure = null) }
        val term = ContactQuery.term(state.value.query)
        // Cancelling first keeps an in-flight answer for an earlier term from landing after the
        // preview is cleared.
        if (!ContactQuery.searches(term)) {
            search.cancel()
            _state.update { it.copy(preview = null, previewQuery = null) }
            return
        }
        if (ContactQuery.exceedsServerLimit(term)) {
            // Over the server limit no request is sent; the term is answered
            // with an empty page instead.
            search.cancel()
            // The empty page still records the term, so the state settles with nothing to choose.
            show(
                Result.success(ContactSearchPage(emptyList(), emptyList())),
                term,
            )
            return
        }
        search.run(
            work = { services.messenger.searchContacts(term) },
        ) { show(it, term) }
    }

    private fun show(
        result: Result<ContactSearchPage>,
        term: String,
    ) {
        result.onSuccess { page ->
            val shown = AddContactPreview(page)
            // Keep a still-listed choice; one the answer no longer lists is dropped.
            _state.update { current ->
                val kept = current.selectedId?.takeIf { id -> shown.people.any { it.id == id } }
                // A finished result belongs to its term.
                current.copy(
                    preview = shown,
                    previewQuery = term,
                    selectedId = kept,
                )
            }
        }
        result.onFailure { error ->
            val failure = ApiError.wrap(error)
            // A search cut off by a newer one ends silently; the newer one answers instead.
            if (failure.isCancellation) return
            // Recording the term even on failure makes the state settled with no preview, so
            // chosen stays null until a later search succeeds.
            _state.update { it.copy(searchFailure = failure, preview = null, previewQuery = term) }
            services.logger.warning("contact_add_search_failed", mapOf("reason" to failure.logReason))
        }
    }

    private companion object {
        /**
         * A search starts only after the field has been still this long.
         */
        val SearchPause = 300.milliseconds
    }
}
