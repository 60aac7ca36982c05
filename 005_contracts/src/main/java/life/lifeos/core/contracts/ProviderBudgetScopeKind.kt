/*
 * Models a budget scope kind as an open set of string-tagged values: personal and group are known,
 * and of wraps any other string in Unknown, keeping its raw text.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = ProviderBudgetScopeKindSerializer::class)
sealed interface ProviderBudgetScopeKind {
    val raw: String

    data object Personal : ProviderBudgetScopeKind {
        override val raw: String = "personal"
    }

    data object Group : ProviderBudgetScopeKind {
        override val raw: String = "group"
    }

    data class Unknown(override val raw: String) : ProviderBudgetScopeKind

    companion object {
        val known: List<ProviderBudgetScopeKind> = listOf(Personal, Group)

        fun of(raw: String): ProviderBudgetScopeKind {
            // Matching is exact and case-sensitive, so "Personal" yields Unknown("Personal"), not
            // Personal.
            return known.firstOrNull { it.raw == raw } ?: Unknown(raw)
        }

    }
}
