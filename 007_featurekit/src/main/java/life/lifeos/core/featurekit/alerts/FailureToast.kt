/*
 * Turns failures into toasts, with the toast kind taken from actionKind; toastFailure uses the
 * localized message for the error when no text is given.
 */
package life.lifeos.core.featurekit.alerts

import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.designsystem.ToastCenter.Kind
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.message
import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.alerts.isConnectionFailure

/**
 * Warning for connection failures, Error for every other failure.
 */
val ApiError.actionKind: Kind
    get() = if (isConnectionFailure()) Kind.Warning else Kind.Error

/** Shows an unclassified operation failure; cancellation is ignored in one place. */
fun ToastCenter.showFailure(error: Throwable, text: String) {
    val failure = ApiError.wrap(error)
    // A cancelled failure returns before show, so no toast appears for it.
    if (failure.isCancellation) return
    show(text, failure.actionKind)
}

/** Toast any failed action. */
fun AppServices.toastFailure(error: ApiError, text: String? = null) = toasts.showFailure(
    error,
    text ?: localizer.message(error),
)
