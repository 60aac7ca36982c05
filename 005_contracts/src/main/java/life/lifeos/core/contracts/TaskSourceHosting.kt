/*
 * Models task-source hosting as an open enum: two known singletons plus Unknown, which keeps any
 * other raw string, so an unrecognised value is kept rather than rejected and encodes back to the
 * same text.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = TaskSourceHostingSerializer::class)
sealed interface TaskSourceHosting {

    val raw: String

    data object Cloud : TaskSourceHosting {
        override val raw: String = "cloud"
    }

    data object SelfHosted : TaskSourceHosting {
        override val raw: String = "self_hosted"
    }

    // A hosting value outside `known`; preserved verbatim.
    data class Unknown(override val raw: String) : TaskSourceHosting

    companion object {
        val known: List<TaskSourceHosting> = listOf(Cloud, SelfHosted)

        /**
         * The match is exact and case-sensitive, so "Cloud" yields Unknown("Cloud") rather than
         * Cloud.
         */
        fun of(raw: String): TaskSourceHosting =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
