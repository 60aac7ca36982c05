package life.lifeos.core.featurekit.consent

import java.time.Instant
import java.time.format.DateTimeParseException

import life.lifeos.core.sync.AccountDefaults
import life.lifeos.core.sync.AccountKey

/** Reads and writes the AI consent record in its account defaults. */
class AiConsentStore(private val defaults: AccountDefaults) {

    /** The decision; undecided when no grant has been saved. */
    fun record(): AiConsentRecord {
        // A missing grant key reads as undecided, even when a timestamp is stored.
        val granted = defaults.string(GRANTED) ?: return AiConsentRecord.undecided
        return AiConsentRecord(
            granted = granted == "true",
            decidedAt = instant(defaults.string(DECIDED_AT)),
        )
    }

    /** A decision made but not yet confirmed by the server. */
    val pending: Boolean get() = defaults.string(PENDING) == "true"

    /** The consent wording returned by the server. */
    val text: String? get() = defaults.string(TEXT)

    fun save(record: AiConsentRecord, pending: Boolean) {
        // The grant is written only for decided records, so saving an undecided record clears it
        // and record() then reads as undecided.
        defaults.set(record.decidedAt?.let { record.granted.toString() }, GRANTED)
        defaults.set(record.decidedAt?.toString(), DECIDED_AT)
        // Setting null removes the key, so a pending flag of false is stored as its absence.
        defaults.set(if (pending) "true" else null, PENDING)
    }

    fun saveText(text: String?) {
        defaults.set(text, TEXT)
    }

    private fun instant(value: String?): Instant? =
        try {
            value?.let { Instant.parse(it) }
        } catch (unreadable: DateTimeParseException) {
            null // an unreadable timestamp reads as undecided
        }

    private companion object {
        val GRANTED = AccountKey.account("ai-consent.v1.granted")
        val DECIDED_AT = AccountKey.account("ai-consent.v1.decided-at")
        val PENDING = AccountKey.account("ai-consent.v1.pending")
        val TEXT = AccountKey.account("ai-consent.v1.text")
    }
}
