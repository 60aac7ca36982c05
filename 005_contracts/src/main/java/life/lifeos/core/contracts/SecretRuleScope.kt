/*
 * Models the scope as an open set: three known values matched by their raw string, plus Unknown,
 * which keeps any other string. Serialization goes through SecretRuleScopeSerializer, so
 * unrecognised input is kept rather than rejected.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = SecretRuleScopeSerializer::class)
sealed interface SecretRuleScope {
    val raw: String

    data object Room : SecretRuleScope {
        override val raw: String = "room"
    }

    data object Agent : SecretRuleScope {
        override val raw: String = "agent"
    }

    data object Account : SecretRuleScope {
        override val raw: String = "account"
    }

    data class Unknown(override val raw: String) : SecretRuleScope

    companion object {
        val known = listOf<SecretRuleScope>(Room, Agent, Account)

        fun of(raw: String): SecretRuleScope {
            // Matching is exact and case-sensitive, so "Room" yields Unknown("Room").
            return known.firstOrNull { it.raw == raw } ?: Unknown(raw)
        }
    }
}
