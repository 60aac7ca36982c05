package life.lifeos.feature.roomdetails.model

import life.lifeos.core.network.ApiError

/** A single person the server did not invite, carrying the reason it gave. */
data class InviteRefusal(val id: String, val displayName: String, val error: ApiError)
