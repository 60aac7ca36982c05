package life.lifeos.feature.conversation.model

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import life.lifeos.core.contracts.AddContactInput
import life.lifeos.core.contracts.RoomMember
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.people.PersonBlocks
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.AccountDefaults
import life.lifeos.core.sync.AccountKey
import life.lifeos.core.sync.MessengerApi
import life.lifeos.core.sync.addContact

/**
 * Whether the partner of a DM is missing from the user's contacts, and the offer to add them.
 *
 * The partner is read first, and only when that says they are not a contact is the offer to add
 * them made. A dismissed offer stays dismissed for the room.
 */
class PartnerContact(
  private val roomId: String,
  private val ports: Ports,
) {
  data class State(
    /** Null until the partner tile has arrived — the offer is never shown speculatively. */
    val partner: RoomMember? = null,
    val missing: Boolean = false,
    val dismissed: Boolean = false,
    val busy: Boolean = false,
    val failure: ApiError? = null,
  ) {
    /**
     * All three must hold: a known partner, a verdict that they are not a contact, and no
     * dismissal.
     */
    val shown: Boolean get() = partner != null && missing && !dismissed
  }

  /**
   * The ports the model works with. The secondary constructor builds them from [AppServices].
   */
  class Ports(
    val messenger: MessengerApi,
    val dismissals: AccountDefaults,
    val logger: Logger,
    val blocks: PersonBlocks,
  ) {
    constructor(services: AppServices) : this(
      messenger = services.messenger,
      dismissals = services.accountDefaults,
      logger = services.logger.child("partner-contact"),
      blocks = services.personBlocks,
    )
  }

  /**
   * Dismissal is read from the stored list at construction, so a room dismissed earlier starts
   * hidden.
   */
  private val mutableState = MutableStateFlow(
    State(dismissed = dismissedRooms().contains(roomId)),
  )
  val state: StateFlow<State> = mutableState.asStateFlow()

  /**
   * Who the shared store already knows to be a contact.
   */
  val membership: StateFlow<Map<String, Boolean>>
    get() = ports.messenger.contactMembership.known

  /**
   * Applies the store's verdict on the current partner; a partner the store does not know about
   * leaves the state as it is.
   */
  fun learn(known: Map<String, Boolean>) {
    mutableState.update { state ->
      val partner = state.partner ?: return@update state
      val inContacts = known[partner.id] ?: return@update state
      // A verdict from the store also clears any earlier add failure.
      state.copy(missing = !inContacts, failure = null)
    }
  }

  suspend fun check(partner: RoomMember) {
    // Asking again about the same partner returns here, so the earlier verdict stands and no
    // second read is made.
    if (mutableState.value.partner?.id == partner.id) return
    // Clearing missing hides the offer while the read is in flight, so a previous partner's
    // verdict never shows against the new one.
    mutableState.update { it.copy(partner = partner, missing = false, failure = null) }
    try {
      val detail = ports.messenger.person(partner.id)
      ports.blocks.learn(detail)
      mutableState.update { state ->
        // A different fetch may have landed while this one was in flight.
        if (state.partner?.id != partner.id) state
        else state.copy(missing = !detail.inContacts && !detail.isSelf)
      }
    } catch (error: CancellationException) {
      // Cancellation is rethrown so it is not logged as a failed read by the catch below.
      throw error
    } catch (error: Exception) {
      // The offer simply does not appear.
      ports.logger.warning(
        "partner_contact_read_failed",
        mapOf("room" to roomId, "reason" to ApiError.wrap(error).logReason),
      )
    }
  }

  suspend fun add() {
    val partner = mutableState.value.partner ?: return
    // A second tap while an add is running does nothing.
    if (mutableState.value.busy) return
    mutableState.update { it.copy(busy = true, failure = null) }
    try {
      ports.messenger.addContact(AddContactInput(personId = partner.id))
      mutableState.update { it.copy(missing = false) }
    } catch (error: CancellationException) {
      throw error
    } catch (error: Exception) {
      val failure = ApiError.wrap(error)
      mutableState.update { it.copy(failure = failure) }
      ports.logger.warning(
        "partner_contact_add_failed",
        mapOf("room" to roomId, "reason" to failure.logReason),
      )
    } finally {
      // Busy is cleared on success, failure and cancellation alike.
      mutableState.update { it.copy(busy = false) }
    }
  }

  fun dismiss() {
    // Adds this room to the stored list; distinct keeps it once if it is dismissed twice.
    ports.dismissals.set(listOf(*dismissedRooms().toTypedArray(), roomId).distinct(), DISMISSED)
    mutableState.update { it.copy(dismissed = true) }
  }

  /**
   * With nothing stored the list is empty, so no room counts as dismissed.
   */
  private fun dismissedRooms(): List<String> = ports.dismissals.strings(DISMISSED).orEmpty()

  private companion object {
    val DISMISSED = AccountKey.account("partner-contact-dismissed-rooms")
  }
}
