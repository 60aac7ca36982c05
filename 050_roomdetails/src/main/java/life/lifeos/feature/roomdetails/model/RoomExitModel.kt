package life.lifeos.feature.roomdetails.model

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.DeleteOwnedGroup
import life.lifeos.core.contracts.LeaveOwnedGroup
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.contracts.TransferGroupOwnership
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * The departure affordances of a room/channel — leave, leave as owner, delete, transfer
 * ownership.
 *
 * Leaving and deleting dismiss at once and hand the work to the details' services to run
 * behind an undo notice.
 */
class RoomExitModel(val details: RoomDetailsModel) {

  enum class Confirmation { Leave, LeaveOwned, Delete, Transfer }

  data class State(
    val confirming: Confirmation? = null,
    /** The chosen successor for a transfer, or the one a departing owner hands over to. */
    val successorId: String? = null,
  )

  private val mutableState = MutableStateFlow(State())
  val state: StateFlow<State> = mutableState.asStateFlow()

  fun open(confirmation: Confirmation) {
    details.dismissFailure()
    /**
     * This replaces the whole state, so a successor chosen earlier is cleared.
     */
    mutableState.value = State(confirming = confirmation)
  }

  fun dismiss() {
    mutableState.value = State()
  }

  fun chooseSuccessor(personId: String) = mutableState.update { it.copy(successorId = personId) }

  /** Leaves the room as the viewer. */
  fun leaveAsMember() {
    val access = details.access ?: return
    val viewer = access.viewerPersonId ?: return
    depart(
      Departing(
        event = "room_leave_failed",
        intent = null,
        notice = leftNotice(),
      ),
    ) { details.membershipApi.leave(viewer) }
  }

  /**
   * Leaves an owned room: archives it when [RoomAccess.ownerLeaveArchives] is set, otherwise
   * hands it over to the chosen successor (and does nothing while none is chosen).
   */
  fun leaveOwned() {
    val access = details.access ?: return
    // When leaving archives the room, any chosen successor is ignored.
    val successor = if (access.ownerLeaveArchives) null else state.value.successorId
    // Handing over needs a successor, so nothing happens until one is chosen.
    if (!access.ownerLeaveArchives && successor == null) return
    // The key's intent names the successor, so choosing someone else mints a different key.
    // Successor "p1" gives "leave-owned:p1"; archiving gives "leave-owned:archive".
    val intent = "leave-owned:${successor ?: "archive"}"
    val input = LeaveOwnedGroup(
      clientRequestId = details.keys.key(intent),
      successorPersonId = successor,
    )
    depart(
      Departing(
        event = "room_owner_leave_failed",
        intent = intent,
        notice = leftNotice(),
      ),
    ) { details.membershipApi.leaveOwned(input) }
  }

  fun deleteGroup() {
    val intent = "delete-group"
    val input = DeleteOwnedGroup(clientRequestId = details.keys.key(intent))
    depart(
      Departing(
        event = "room_delete_failed",
        intent = intent,
        notice = deletedNotice(),
      ),
    ) { details.membershipApi.deleteOwned(input) }
  }

  suspend fun transfer() {
    val successor = state.value.successorId ?: return
    // Successor "p1" gives the intent "transfer:p1", so each successor gets its own key.
    val intent = "transfer:$successor"
    val input = TransferGroupOwnership(
      clientRequestId = details.keys.key(intent),
      successorPersonId = successor,
    )
    val ok = details.perform("room_transfer_failed", intent) {
      details.membershipApi.transferOwnership(input)
    }
    // The confirmation closes only on success; after a failure it stays open with the chosen
    // successor.
    if (ok) dismiss()
  }

  /** Bundles one departure's event/intent/notice triple so [depart] stays readable. */
  private class Departing(
    val event: String,
    val intent: String?,
    val notice: StringKey,
  )

  /**
   * The shared shape of every departure: dismiss first, then defer the work behind the undo
   * notice. A failure is reported through [RoomDetailsModel.failureOf] and rethrown; a success
   * settles the minted key.
   */
  private fun depart(request: Departing, work: suspend () -> Unit) {
    /**
     * Without access or a room, this returns before dismissing, so the confirmation stays open.
     */
    val access = details.access ?: return
    val room = access.room ?: return
    dismiss()
    details.dismissFailure()
    details.services.defer(room, request.notice) {
      try {
        work()
      } catch (failure: CancellationException) {
        throw failure
      } catch (failure: Exception) {
        details.failureOf(request.event, failure)
        throw failure
      }
      try {
        // A plain leave has no intent and settles nothing. Settling runs only after the work
        // succeeded; a failure throws first, so the minted key is left unsettled.
        request.intent?.let(details.keys::settle)
      } catch (failure: CancellationException) {
        throw failure
      } catch (failure: Exception) {
        details.failureOf(request.event, failure)
        throw failure
      }
    }
  }

  /** The Undo copy follows the room's [RoomInfoPurpose]; absent, fall back to the group's. */
  private fun leftNotice(): StringKey = when (details.access?.room?.purpose) {
    RoomInfoPurpose.Channel -> StringKeys.messengerUndoLeftChannel
    RoomInfoPurpose.Lifeos -> StringKeys.messengerUndoLeftConversation
    else -> StringKeys.messengerUndoLeftGroup
  }

  private fun deletedNotice(): StringKey = when (details.access?.room?.purpose) {
    RoomInfoPurpose.Channel -> StringKeys.messengerUndoChannelDeleted
    RoomInfoPurpose.Lifeos -> StringKeys.messengerUndoChatDeleted
    else -> StringKeys.messengerUndoGroupDeleted
  }
}
