/*
 * Plugs SecretRuleScope into OpenEnumSerializer, decoding with of and encoding from raw.
 */
package life.lifeos.core.contracts

object SecretRuleScopeSerializer : OpenEnumSerializer<SecretRuleScope>(
    serialName = "SecretRuleScope",
    decode = SecretRuleScope::of,
    rawOf = { it.raw },
)
