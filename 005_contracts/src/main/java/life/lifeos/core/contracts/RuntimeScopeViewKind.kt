/*
 * Applies the same open-set pattern to a view's kind: "private" and "group" resolve to their
 * singletons, and every other string resolves to Unknown.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RuntimeScopeViewKindSerializer::class)
sealed interface RuntimeScopeViewKind {
    val raw: String

    data object Private : RuntimeScopeViewKind {
        override val raw: String = "private"
    }

    data object Group : RuntimeScopeViewKind {
        override val raw: String = "group"
    }

    /**
     * As a data class, Unknown compares by raw, so Unknown("x") equals Unknown("x"). The of
     * function never returns Unknown for "private" or "group".
     */
    data class Unknown(override val raw: String) : RuntimeScopeViewKind

    companion object {
        val known: List<RuntimeScopeViewKind> = listOf(Private, Group)

        fun of(raw: String): RuntimeScopeViewKind =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
