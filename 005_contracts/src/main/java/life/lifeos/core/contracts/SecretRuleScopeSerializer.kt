package life.lifeos.core.contracts

/**
 * Unrecognised strings decode to Unknown through SecretRuleScope.of rather than failing.
 */
object SecretRuleScopeSerializer : OpenEnumSerializer<SecretRuleScope>(
    name = "SecretRuleScope",
    parse = SecretRuleScope::of,
    raw = { it.raw },
)
