package life.lifeos.core.featurekit.telegramgroups

import life.lifeos.core.network.ApiError

/** State of one binding command (connect / disconnect). */
data class BindingCommandState(val busy: Boolean = false, val failure: ApiError? = null)
