package life.lifeos.feature.administration.rules

import life.lifeos.core.contracts.ResetQuota

/** The intent of one preview, pinned to that preview: the signature that gates
 * reuse and the exact input sent for it. */
internal data class QuotaResetAttempt(val signature: String, val input: ResetQuota)
