package life.lifeos.core.featurekit.consent

/** The merge of this device's pending decision with the server record, and whether it must upload. */
data class AiConsentMerge(
    val adopted: AiConsentRecord,
    val upload: Boolean,
) {
    companion object {
        /**
         * Merge the local decision with the server record. A pending local decision is kept and
         * uploaded; otherwise the server record is adopted, unless only the local one has been decided.
         */
        fun of(local: AiConsentRecord, localPending: Boolean, server: AiConsentRecord): AiConsentMerge =
            if (!localPending && (server.decidedAt != null || local.decidedAt == null)) {
                AiConsentMerge(adopted = server, upload = false)
            } else {
                // Taken when the local decision is pending, or decided here while the server has
                // none; the server then needs this device's decision.
                AiConsentMerge(adopted = local, upload = true)
            }
    }
}
