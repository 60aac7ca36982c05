package life.lifeos.core.featurekit.consent

import java.time.Instant

/** The persisted consent decision. [decidedAt] is null until the user has chosen. */
data class AiConsentRecord(
    val granted: Boolean,
    val decidedAt: Instant?,
) {
    companion object {
        /**
         * The state before any choice: not granted, with no timestamp.
         */
        val undecided = AiConsentRecord(granted = false, decidedAt = null)
    }
}
