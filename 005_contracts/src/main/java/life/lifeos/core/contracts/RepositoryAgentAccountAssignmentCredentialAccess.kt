/*
 * Open set of credential-access values: two known variants carry fixed raw strings, and of wraps
 * any other string in Unknown, so every string maps to some value.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RepositoryAgentAccountAssignmentCredentialAccessSerializer::class)
sealed interface RepositoryAgentAccountAssignmentCredentialAccess {
    val raw: String
    data object ToolsOnly : RepositoryAgentAccountAssignmentCredentialAccess { override val raw = "tools_only"; override fun toString() = "ToolsOnly" }
    data object PersonalNative : RepositoryAgentAccountAssignmentCredentialAccess { override val raw = "personal_native"; override fun toString() = "PersonalNative" }
    data class Unknown(override val raw: String) : RepositoryAgentAccountAssignmentCredentialAccess
    /**
     * Matching is exact and case-sensitive: "tools_only" gives ToolsOnly, while "Tools_Only" gives
     * Unknown("Tools_Only").
     */
    companion object { val known = listOf(ToolsOnly, PersonalNative); fun of(raw: String) = known.firstOrNull { it.raw == raw } ?: Unknown(raw) }
}
