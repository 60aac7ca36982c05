package life.lifeos.feature.roomlist

import life.lifeos.core.featurekit.alerts.actionKind
import life.lifeos.core.featurekit.message
import life.lifeos.core.network.ApiError

/** Toasts a failure as an API error message. */
fun RoomListContext.showError(error: Throwable) {
    // A cancellation is not a failure worth reporting.
    val e = ApiError.Companion.wrap(error)
    if (e.isCancellation) return
    // The toast kind comes from the wrapped error, not from the caller.
    toast(localizer.message(e), kind = e.actionKind)
}
