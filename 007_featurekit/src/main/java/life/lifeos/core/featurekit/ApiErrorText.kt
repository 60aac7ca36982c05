package life.lifeos.core.featurekit

import life.lifeos.core.contracts.ApiFailure
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.strings.failureDetails
import life.lifeos.core.strings.failureText

/**
 * Only these two statuses get their own text; any other unexpected status reads as unknown.
 */
private const val NOT_FOUND = 404
private const val CONFLICT = 409

/**
 * Localized user-facing text for a core {@link ApiError}. Decoding failures
 * only reach {@link StringKeys.errorUnknown}.
 */
fun Localizer.message(error: ApiError): String = when (error) {
  is ApiError.Failure -> failureMessage(error.failure)
  is ApiError.RefreshRefused -> failureMessage(error.failure)
  is ApiError.UnexpectedStatus -> statusMessage(error.status)
  is ApiError.Transport -> text(StringKeys.errorConnection)
  ApiError.UpgradeRequired -> text(StringKeys.nativeUpgradeMessage)
  is ApiError.Decoding -> text(StringKeys.errorUnknown)
  ApiError.SignInRequired -> text(StringKeys.errorSignInRequired)
  // This client-side case goes through the same code-keyed failure text as server failures.
  ApiError.SessionChanged -> failureText("session_changed")
}

/**
 * Any throwable is wrapped into an ApiError first, so it gets the same mapping as typed errors.
 */
fun Localizer.message(error: Throwable): String = message(ApiError.wrap(error))

private fun Localizer.statusMessage(status: Int): String = when (status) {
  NOT_FOUND -> text(StringKeys.errorNotFound)
  CONFLICT -> text(StringKeys.errorConflict)
  else -> text(StringKeys.errorUnknown)
}

/**
 * Maps a server failure through its stable code. Client-only codes are
 * intercepted first and get their own scoped keys.
 */
private fun Localizer.failureMessage(failure: ApiFailure): String = when (failure.code) {
  "native_storage_unavailable" -> text(StringKeys.nativeSyncStorageUnavailable)
  "room_preferences_in_flight" -> text(StringKeys.nativeRoomPreferencesInFlight)
  else -> failureText(failure.code, failureDetails(failure.details))
}
