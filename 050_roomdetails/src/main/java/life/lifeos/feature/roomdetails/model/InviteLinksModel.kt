package life.lifeos.feature.roomdetails.model

import java.time.Instant
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.CreateGroupInviteLink
import life.lifeos.core.contracts.GroupInviteLink
import life.lifeos.core.contracts.IssuedGroupInviteLink
import life.lifeos.core.network.ApiError
import life.lifeos.feature.roomdetails.rules.InviteLinkBoard
import life.lifeos.feature.roomdetails.rules.InviteLinkChoice

/** The plain [GroupInviteLink] view of an issued link. */
internal val IssuedGroupInviteLink.shown: GroupInviteLink
    get() = GroupInviteLink(createdAt, createdBy, expiresAt, id, maxUses, revokedAt, url, uses)

/**
 * The owner's invite-link board: the live links and the choice for a new
 * one, with the network work moved out of the screen.
 *
 * One command runs at a time, so there is one busy value here, not one flag
 * per command.
 *
 * A create body is held before it is sent, so a retry after a failure that
 * did not settle the request sends the same body and request id again.
 */
internal class InviteLinksModel(
  private val details: RoomDetailsModel,
  private val now: () -> Instant = details.services.sync.now,
  private val newRequestId: () -> String = { UUID.randomUUID().toString().lowercase() },
) {
  /** What exactly is in flight, carrying the one identity it acts on. */
  sealed interface Busy {
    data object Creating : Busy
    /**
     * The busy value names which link is being revoked.
     */
    data class Revoking(val linkId: String) : Busy
  }

  data class State(
    /** null until the first successful load. */
    val links: List<GroupInviteLink>? = null,
    /** When `links` was last updated. */
    val checkedAt: Instant = Instant.EPOCH,
    val choice: InviteLinkChoice = InviteLinkChoice(),
    val busy: Busy? = null,
    val failure: ApiError? = null,
  ) {
    /** The links still active as of `checkedAt`. */
    val active: List<GroupInviteLink>?
      get() = links?.let { InviteLinkBoard.active(it, checkedAt) }
  }

  private val mutableState = MutableStateFlow(State())
  val state: StateFlow<State> = mutableState.asStateFlow()

  /** the body a retried create will be sent with, and the choice that made it. */
  private var pending: Pending? = null

  private class Pending(val choice: InviteLinkChoice, val input: CreateGroupInviteLink)

  /** Sets the choice used for the next created link. */
  fun choose(choice: InviteLinkChoice) = mutableState.update { it.copy(choice = choice) }

  suspend fun reload() {
    // When read gives null, the earlier links and checkedAt are left as they were.
    val inviteLinks = details.read(
      event = "invite_links_failed",
      onFailure = { err -> mutableState.update { it.copy(failure = err) } },
    ) { details.membershipApi.inviteLinks() } ?: return
    mutableState.update {
      it.copy(links = inviteLinks.links, checkedAt = now(), failure = null)
    }
  }

  suspend fun create() {
    // A tap while any command runs is dropped, not queued.
    if (mutableState.value.busy != null) return
    val choice = mutableState.value.choice
    // Reuse the held body while the choice is unchanged, so a retry keeps its
    // request id; a changed choice builds a new body with a fresh id.
    val input = pending?.takeIf { it.choice == choice }?.input
      ?: choice.input(newRequestId(), now())
    // Held before the call, so if the call throws or is cancelled the body survives for the next
    // tap. Cancellation rethrows past the clearing below, so the body is kept then too.
    pending = Pending(choice, input)
    val failure = run(
      event = "invite_link_create_failed",
      busy = Busy.Creating,
      command = { details.membershipApi.createInviteLink(input).shown },
      place = InviteLinkBoard::withIssued,
    )
    // A success or an ApiError.Failure settles the request, so the next tap
    // builds a new body; any other failure keeps it for the retry.
    if (failure == null || failure is ApiError.Failure) pending = null
  }

  suspend fun revoke(link: GroupInviteLink) {
    if (mutableState.value.busy != null) return
    run(
      event = "invite_link_revoke_failed",
      busy = Busy.Revoking(link.id),
      command = { details.membershipApi.revokeInviteLink(link.id) },
      place = InviteLinkBoard::withRevoked,
    )
  }

  /**
   * Runs one command, placing its result only when it succeeds. CancellationException is
   * caught only so the spinner can be cleared before it is rethrown.
   */
  private suspend fun run(
    event: String,
    busy: Busy,
    command: suspend () -> GroupInviteLink,
    place: (List<GroupInviteLink>?, GroupInviteLink) -> List<GroupInviteLink>?,
  ): ApiError? {
    // Starting a new command clears the last failure.
    mutableState.update { it.copy(busy = busy, failure = null) }
    try {
      val link = command()
      // place gets the current links, which may still be null before the first load. checkedAt
      // moves forward, so active is judged as of this result.
      mutableState.update { it.copy(links = place(it.links, link), checkedAt = now(), busy = null) }
      return null
    } catch (cause: CancellationException) {
      mutableState.update { it.copy(busy = null) }
      throw cause
    } catch (cause: Exception) {
      val failure = details.failureOf(event, cause)
      mutableState.update { it.copy(busy = null, failure = failure) }
      return failure
    }
  }
}
