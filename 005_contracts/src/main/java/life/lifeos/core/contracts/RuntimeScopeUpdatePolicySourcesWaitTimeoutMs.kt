/*
 * Models a string-valued setting as an open set: "global" and "scope" map to the Global and Scope
 * singletons. Any other string is kept inside Unknown, so calling raw on the result of of(s)
 * always gives back s.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RuntimeScopeUpdatePolicySourcesWaitTimeoutMsSerializer::class)
sealed interface RuntimeScopeUpdatePolicySourcesWaitTimeoutMs {
    val raw: String

    data object Global : RuntimeScopeUpdatePolicySourcesWaitTimeoutMs {
        override val raw: String = "global"
    }

    data object Scope : RuntimeScopeUpdatePolicySourcesWaitTimeoutMs {
        override val raw: String = "scope"
    }

    data class Unknown(override val raw: String) : RuntimeScopeUpdatePolicySourcesWaitTimeoutMs

    companion object {
        val known: List<RuntimeScopeUpdatePolicySourcesWaitTimeoutMs> = listOf(Global, Scope)

        /**
         * The match is exact and case-sensitive. For example, of("scope") returns Scope, while
         * of("Scope") returns Unknown("Scope").
         */
        fun of(raw: String): RuntimeScopeUpdatePolicySourcesWaitTimeoutMs =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
