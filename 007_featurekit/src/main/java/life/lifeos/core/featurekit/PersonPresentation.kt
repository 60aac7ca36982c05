package life.lifeos.core.featurekit

import java.util.concurrent.CancellationException

import life.lifeos.core.contracts.ContactSummary
import life.lifeos.core.contracts.CreateRoomInputDirect
import life.lifeos.core.contracts.PersonSummary
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.featurekit.alerts.showFailure
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.navigation.RoutePresentation

/** Idempotency domain for direct-room creation intents. */
const val DIRECT_CHAT_INTENT = "direct-chat"

/** The avatar content for this person. */
val PersonSummary.avatarContent: AvatarContent
    get() = PersonAvatar.content(id, displayName, avatarRevision)

/** The name currently shown for a contact, honouring a non-empty local alias. */
val ContactSummary.shownName: String get() = alias?.takeIf { it.isNotEmpty() } ?: displayName

/** The effective contact avatar, labelled with the shown name. */
val ContactSummary.avatarContent: AvatarContent
    get() = PersonAvatar.content(id, shownName, avatarRevision)

/**
 * Submits direct-room creation for [personId] under [DIRECT_CHAT_INTENT]; [send] receives the input carrying the
 * ledger's client request id.
 */
suspend fun <T> IntentLedger.createDirectRoom(personId: String, send: suspend (CreateRoomInputDirect) -> T): T =
  submit(DIRECT_CHAT_INTENT, personId) { key ->
    send(CreateRoomInputDirect(key, personId))
  }

/**
 * Creates or reuses the direct room for [personId], refreshes the room list, and opens the conversation.
 */
suspend fun AppServices.openDirectChatOrThrow(personId: String) {
  // The ledger supplies the client request id under the direct-chat domain and this person id, so
  // repeated requests for the same person share one intent.
  val snapshot = intents.createDirectRoom(personId) { messenger.createRoom(it) }
  // Refreshing before navigating means the room list has already been refreshed when the
  // conversation opens.
  rooms.refresh()
  // With no navigator the room is still created and the list refreshed; only the navigation is
  // skipped.
  navigator?.open(ConversationRoute(snapshot.room.id), RoutePresentation.Primary)
}

/** Cancellation propagates, other failures are shown as one toast. */
suspend fun AppServices.openDirectChat(personId: String) {
  try {
    openDirectChatOrThrow(personId)
  } catch (cancelled: CancellationException) {
    // CancellationException is itself an Exception, so it must be rethrown here before the general
    // catch, or a cancelled coroutine would show a failure toast.
    throw cancelled
  } catch (error: Exception) {
    toasts.showFailure(error, localizer.message(error))
  }
}

/**
 * Creates or reuses the direct room for [personId] **without navigating** and returns its room id.
 */
suspend fun AppServices.ensureDirectRoomOrThrow(personId: String): String =
  intents.createDirectRoom(personId) { messenger.createRoom(it) }.room.id
