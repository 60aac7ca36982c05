package life.lifeos.feature.telegram.newchat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.TelegramChannelCreated
import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.contracts.TelegramContact
import life.lifeos.core.contracts.TelegramOpenedChat
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.telegram.commandFailure
import life.lifeos.core.featurekit.telegram.commandRefusal
import life.lifeos.core.featurekit.telegram.offline
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.alerts.isConnectionFailure
import life.lifeos.core.telegram.TelegramChatWay
import life.lifeos.core.telegram.TelegramPeer
import life.lifeos.core.telegram.TelegramWrite

/**
 * The new-chat flow as a headless state machine.
 *
 * It holds which step is showing, what is being typed, what the server answered, what is
 * submitting and what failed. The renderer draws this model and returns events.
 */
class NewChatModel(
    private val ports: NewChatPorts,
    private val localizer: Localizer,
    private val scope: CoroutineScope,
    /** Receives the chat the flow created or opened. */
    private val opened: (OpenedChat) -> Unit,
) {
    private val mutable = MutableStateFlow(NewChatState())
    val state: StateFlow<NewChatState> = mutable.asStateFlow()

    /** Load the address book. */
    fun loadContacts() {
        mutable.update { it.copy(contacts = Contacts.Loading) }
        scope.launch {
            // Only ApiError is caught and shown; any other exception leaves contacts in Loading.
            val load = try {
                val book = ports.contacts()
                Contacts.Ready(book.contacts, book.synced)
            } catch (e: ApiError) {
                Contacts.Failed(localizer.message(e), e.isConnectionFailure())
            }
            mutable.update { it.copy(contacts = load) }
        }
    }

    /** Move to another step of the flow. The filter starts empty and any failure is cleared. */
    fun go(step: NewChatStep) {
        mutable.update { it.copy(step = step, filter = "", busy = false, error = null) }
    }

    fun filter(text: String) {
        mutable.update { it.copy(filter = text) }
    }

    fun address(text: String) {
        mutable.update { it.copy(address = text, error = null) }
    }

    fun title(text: String) {
        // Longer input is cut, not refused: 130 typed characters keep the first 128.
        mutable.update { it.copy(title = text.take(128), error = null) }
    }

    fun about(text: String) {
        // The same rule as the title, with a limit of 255.
        mutable.update { it.copy(about = text.take(255), error = null) }
    }

    fun form(form: ContactForm) {
        mutable.update { it.copy(form = form, error = null) }
    }

    fun toggleMember(peer: String) {
        mutable.update {
            // A full group takes no new members, but one can still be removed.
            val members = if (peer in it.members) it.members - peer
            else if (it.groupFull) it.members
            else it.members + peer
            it.copy(members = members)
        }
    }

    /**
     * Open a contact from the book. A contact on the Chat List is opened by its peer alone; any
     * other is opened through its account.
     */
    fun openContact(contact: TelegramContact) {
        if (contact.listed) opened(OpenedChat(contact.peer))
        else run { contactChat(contact.peer) }
    }

    /** Resolve "@name / +phone" to the chat it opens. */
    fun find() {
        // An address that parses as neither phone nor username fails locally and sends nothing.
        when (val address = ChatAddress.of(mutable.value.address)) {
            null ->
                mutable.update {
                    it.copy(error = localizer.text(StringKeys.telegramListFindInvalid), errorOffline = false)
                }
            is ChatAddress.Phone -> run { ports.open(TelegramChatWay.Phone(address.phone)) }
            is ChatAddress.Username -> run { ports.open(TelegramChatWay.Username(address.username)) }
        }
    }

    fun createGroup() {
        val state = mutable.value
        if (!state.groupReady) return
        run { ports.createGroup(state.title.trim(), state.members) }
    }

    fun createChannel() {
        val state = mutable.value
        if (!state.channelReady) return
        run { ports.createChannel(state.title.trim(), state.about.trim()) }
    }

    fun addContact() {
        val state = mutable.value
        if (!state.contactReady) return
        // A bad number is refused on the client, before anything is sent.
        if (!ChatAddress.isPhone(state.form.phone)) {
            mutable.update {
                it.copy(error = localizer.text(StringKeys.telegramListContactPhoneInvalid), errorOffline = false)
            }
            return
        }
        // Only the trimmed copy is sent; the form in state keeps what was typed.
        val form = ContactForm(
            phone = state.form.phone.trim(),
            firstName = state.form.firstName.trim(),
            lastName = state.form.lastName.trim(),
        )
        // Here a not-found refusal means the number has no account, not that a chat search failed.
        run(notFoundKey = StringKeys.telegramListContactNotOnTelegram) {
            val added = ports.addContact(form)
            // When adding resolved to a chat, open it through the contact's account.
            openedBy(added)?.peer?.let { contactChat(it) } ?: added
        }
    }

    /**
     * Run a write the user asked for and open the chat it answers with, or show why it failed.
     *
     * A second tap never lands while one is in flight: it cannot open two chats or two groups.
     */
    private fun run(notFoundKey: StringKey = StringKeys.telegramListFindNobody, command: suspend () -> TelegramWrite<TelegramCommandStatus>) {
        // The check and the update below run before the launch, so a second tap in the same frame
        // already sees busy and returns without sending.
        if (mutable.value.busy) return
        // Any earlier failure is cleared when the write starts, so an old message never shows
        // beside a new attempt.
        mutable.update { it.copy(busy = true, error = null, errorOffline = false) }
        scope.launch {
            val answered = command()
            val chat = openedBy(answered)
            if (chat != null) {
                // Busy is cleared before the callback, so the flow is usable again if the opened
                // chat returns here.
                mutable.update { it.copy(busy = false) }
                opened(chat)
                return@launch
            }
            // Only the not-found refusal gets the caller's own message; every other refusal or
            // failure goes through commandFailure, falling back to the unknown error.
            val unknown = commandRefusal(answered)?.code == NOT_FOUND
            val failure = when {
                unknown -> localizer.text(notFoundKey)
                else -> localizer.commandFailure(answered) ?: localizer.text(StringKeys.errorUnknown)
            }
            mutable.update { it.copy(busy = false, error = failure, errorOffline = answered.offline) }
        }
    }

    /** The chat a write opened, in whichever shape the command answered with. */
    private fun openedBy(write: TelegramWrite<TelegramCommandStatus>): OpenedChat? {
        // An accepted write that still carries a refusal opens nothing, so a refused command is
        // never mistaken for an opened chat.
        val result = (write as? TelegramWrite.Accepted)?.value?.takeIf { commandRefusal(write) == null }?.result
        // For a created channel, the count is the invitees whose invite failed; two failures of
        // five give skipped = 2.
        return when (result) {
            is TelegramOpenedChat -> OpenedChat(peer = result.peer)
            is TelegramChannelCreated -> OpenedChat(
                peer = result.peer,
                skipped = result.invitees.count { it.failure != null },
            )
            else -> null
        }
    }

    private suspend fun contactChat(peer: String): TelegramWrite<TelegramCommandStatus> {
        // A peer that does not parse as an account sends nothing and answers Unanswered, which run
        // then reports as a failure.
        val account = TelegramPeer.parse(peer) as? TelegramPeer.Account
            ?: return TelegramWrite.Unanswered(null)
        return ports.open(TelegramChatWay.Contact(account))
    }

    private companion object {
        const val NOT_FOUND = "telegram_peer_not_found"
    }
}
