/*
 * Represents a task source as four fixed providers plus an Unknown case that keeps any
 * unrecognized raw string rather than rejecting it. Each variant carries its raw identifier, and
 * of() turns a raw string back into a variant by searching the known list.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = TaskSourceProviderSerializer::class)
sealed interface TaskSourceProvider {
    val raw: String

    data object Linear : TaskSourceProvider {
        override val raw: String = "linear"
        override fun toString(): String {
            return "Linear"
        }
    }

    data object Jira : TaskSourceProvider {
        override val raw: String = "jira"
        override fun toString(): String {
            return "Jira"
        }
    }

    data object Plane : TaskSourceProvider {
        override val raw: String = "plane"
        override fun toString(): String {
            return "Plane"
        }
    }

    data object Trello : TaskSourceProvider {
        override val raw: String = "trello"
        override fun toString(): String {
            return "Trello"
        }
    }

    /**
     * Matching in of() is exact and case-sensitive, so of("Linear") lands here as
     * Unknown("Linear"), not Linear.
     */
    data class Unknown(
        override val raw: String,
    ) : TaskSourceProvider

    companion object {
        /** Returns the known provider with this raw value, or [Unknown] wrapping it. */
        fun of(raw: String): TaskSourceProvider {
            return known.firstOrNull { it.raw == raw } ?: Unknown(raw)
        }

        val known: List<TaskSourceProvider> = listOf(Linear, Jira, Plane, Trello)
    }
}
