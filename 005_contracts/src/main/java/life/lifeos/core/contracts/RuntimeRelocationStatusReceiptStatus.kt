/*
 * Models a receipt status as an open set: three known values plus Unknown, which keeps any other
 * raw string intact.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RuntimeRelocationStatusReceiptStatusSerializer::class)
sealed interface RuntimeRelocationStatusReceiptStatus {
    val raw: String
    data object Accepted : RuntimeRelocationStatusReceiptStatus {
        override val raw: String = "accepted"
    }
    data object Completed : RuntimeRelocationStatusReceiptStatus {
        override val raw: String = "completed"
    }
    data object Aborted : RuntimeRelocationStatusReceiptStatus {
        override val raw: String = "aborted"
    }
    data class Unknown(override val raw: String) : RuntimeRelocationStatusReceiptStatus

    companion object {
        /**
         * A new known status must also be added here, or of() will return Unknown for it.
         */
        val known: List<RuntimeRelocationStatusReceiptStatus> = listOf(Accepted, Completed, Aborted)

        /**
         * Matches by exact, case-sensitive equality, so "ACCEPTED" yields Unknown("ACCEPTED")
         * instead of Accepted.
         */
        fun of(raw: String): RuntimeRelocationStatusReceiptStatus =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
