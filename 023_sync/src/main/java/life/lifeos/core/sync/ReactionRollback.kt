package life.lifeos.core.sync

import life.lifeos.core.network.ApiError

/** A pending reaction to undo, with the error and reason that caused it. */
class ReactionRollback(val pending: PendingReaction, val error: ApiError, val reason: String)
