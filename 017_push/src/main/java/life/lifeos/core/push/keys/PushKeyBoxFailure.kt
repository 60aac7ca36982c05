package life.lifeos.core.push.keys

/**
 * Why a [PushKeyBox] operation failed: [lost] is true when a retry with the
 * same input cannot succeed and the blob should be deleted, false when a retry
 * may. [reason] is a short description kept for logging.
 */
internal class PushKeyBoxFailure(val lost: Boolean, val reason: String) : Exception(reason)
