/*
 * Backs a person card by turning messenger calls into one observable State that the UI reads
 * through state. load() fetches the person's detail, records it with the block registry and
 * face-recognition switch, and then, where alias editing applies, looks up the matching contact
 * row. Contact add, removal, alias saving, contact lookup and opening a chat all run through
 * busy(), which lets one such action run at a time, records its failure in State and logs it.
 * Until load() has stored a person, facts stays null, so askBlock and copyHandle do nothing.
 */
package life.lifeos.feature.people

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.AddContactInput
import life.lifeos.core.contracts.ContactSummary
import life.lifeos.core.contracts.PersonDetail
import life.lifeos.core.featurekit.people.BlockTarget
import life.lifeos.core.featurekit.people.FaceRecognitionSwitch
import life.lifeos.core.featurekit.people.PersonBlockFlow
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.addContact
import life.lifeos.core.sync.contacts
import life.lifeos.core.sync.removeContact
import life.lifeos.core.sync.replaceContactAlias

class PersonCardModel(
    val personId: String,
    private val services: PersonCardServices,
) {
    /**
     * loading covers load(), busy covers the contact actions and writing covers write(), each with
     * its own guard; loadFailure comes only from load(), while failure comes from the actions run
     * through busy().
     */
    data class State(
        val person: PersonDetail? = null,
        val contact: ContactSummary? = null,
        val loadFailure: ApiError? = null,
        val failure: ApiError? = null,
        val loading: Boolean = false,
        val busy: Boolean = false,
        val writing: Boolean = false,
        val aliasDraft: String = "",
    ) {
        val facts: PersonCardFacts?
            get() = person?.let { PersonCardFacts(it, contact?.alias) }

        val aliasChanged: Boolean
            get() = ContactAlias.isChanged(aliasDraft, contact?.alias)

        /**
         * Both conditions are needed, so a person whose contact lookup failed or found no match
         * has no editable alias.
         */
        val editsAlias: Boolean
            get() = facts?.editsAlias == true && contact != null
    }

    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()

    val face = FaceRecognitionSwitch(personId, services.messenger, services.logger)

    val blocking: PersonBlockFlow
        get() = services.blocking

    val blockBusy: StateFlow<String?>
        get() = services.blocking.busy

    val knownBlocks: StateFlow<Map<String, Boolean>>
        get() = services.blocks.known

    suspend fun load() {
        // A second call while one is running returns at once instead of waiting for the first.
        if (state.value.loading) {
            return
        }
        mutableState.update { it.copy(loadFailure = null, loading = true) }
        try {
            val detail = services.messenger.person(personId)
            services.blocks.learn(detail)
            face.adopt(detail)
            mutableState.update { it.copy(person = detail) }
            // The contact row is only fetched when the alias can be edited.
            if (PersonCardFacts(detail, null).editsAlias) {
                // This runs inside the loading window, but busy() catches its errors, so they land
                // in failure rather than loadFailure.
                loadContact()
            }
        } catch (cancelled: CancellationException) {
            // Cancellation is rethrown rather than recorded as a load failure, and the finally
            // block still clears loading.
            throw cancelled
        } catch (error: Exception) {
            val failure = ApiError.wrap(error)
            mutableState.update { it.copy(loadFailure = failure) }
            services.logger.warning(
                "person_card_load_failed",
                mapOf("person" to personId, "reason" to failure.logReason),
            )
        } finally {
            mutableState.update { it.copy(loading = false) }
        }
    }

    suspend fun write() {
        if (state.value.writing) {
            return
        }
        mutableState.update { it.copy(writing = true) }
        try {
            // Because this goes through busy(), a contact action already in progress makes the
            // chat call be skipped silently, while writing is still reset.
            busy(event = "person_card_write_failed") {
                services.openDirectChat(personId)
            }
        } finally {
            mutableState.update { it.copy(writing = false) }
        }
    }

    fun askBlock(blocked: Boolean) {
        val facts = state.value.facts
        if (facts != null && facts.canBlock) {
            // The flag is inverted: blocked = true asks to unblock, and false asks to block.
            services.blocking.ask(BlockTarget(personId, facts.shownName), !blocked)
        }
    }

    fun editAlias(text: String) {
        mutableState.update { it.copy(aliasDraft = ContactAlias.clamp(text)) }
    }

    fun copyHandle(copy: (String) -> Unit) {
        // When the person isn't loaded or has no handle, nothing is copied and no notice is shown.
        val handle = state.value.facts?.handleText ?: return
        copy(handle)
        services.notices.confirm(StringKeys.conversationPersonCardHandleCopied)
    }

    suspend fun addContact() {
        busy(event = "person_card_contact_add_failed") {
            val added = services.messenger.addContact(AddContactInput(personId = personId))
            adopt(added.contact, inContacts = true)
            services.notices.confirm(StringKeys.conversationPersonCardContactAdded)
        }
    }

    suspend fun removeContact() = busy(event = "person_card_contact_remove_failed") {
        // The name is read before the removal and before adopt() clears the contact row.
        val name = state.value.facts?.shownName.orEmpty()
        services.messenger.removeContact(personId)
        adopt(contact = null, inContacts = false)
        services.notices.confirm(StringKeys.messengerContactsRemoveDone, mapOf("name" to name))
    }

    suspend fun saveAlias() {
        val current = state.value
        if (!current.aliasChanged) {
            return
        }
        // aliasChanged compared the raw draft, but the normalized form is what gets sent.
        val alias = ContactAlias.normalized(current.aliasDraft)
        busy(event = "person_card_alias_failed") {
            val saved = services.messenger.replaceContactAlias(personId, alias)
            adopt(saved.contact, inContacts = null)
        }
    }

    // Finds this person's entry in the full contact list.
    private suspend fun loadContact() = busy(event = "person_card_contact_load_failed") {
        // The whole contact list is fetched and scanned by id; if nothing matches, contact stays
        // null and the draft is emptied.
        val match = services.messenger.contacts().contacts.firstOrNull { it.id == personId }
        adopt(match, inContacts = null)
    }

    private fun adopt(
        contact: ContactSummary?,
        inContacts: Boolean?,
    ) {
        mutableState.update { current ->
            current.copy(
                person = if (inContacts == null) {
                    current.person
                } else {
                    current.person?.copy(inContacts = inContacts)
                },
                contact = contact,
                aliasDraft = contact?.alias.orEmpty(),
            )
        }
        if (inContacts != null) {
            // The face switch hears only about definite membership changes, meaning adding or
            // removing.
            face.follow(inContacts)
        }
    }

    private suspend fun busy(
        event: String,
        work: suspend () -> Unit,
    ) {
        // When another action is running, the work is skipped and the caller gets no signal that
        // it did nothing.
        if (state.value.busy) {
            return
        }
        mutableState.update { it.copy(failure = null, busy = true) }
        try {
            work()
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (error: Exception) {
            val failure = ApiError.wrap(error)
            mutableState.update { it.copy(failure = failure) }
            services.logger.warning(event, mapOf("person" to personId, "reason" to failure.logReason))
        } finally {
            mutableState.update { it.copy(busy = false) }
        }
    }
}
