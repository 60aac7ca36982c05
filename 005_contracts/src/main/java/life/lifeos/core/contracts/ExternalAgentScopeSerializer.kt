package life.lifeos.core.contracts

/**
 * Open-vocabulary serializer for [ExternalAgentScope]. Decodes any scope
 * string via [ExternalAgentScope.of], which maps known strings to their
 * sealed case and preserves anything unknown as [ExternalAgentScope.Unknown]
 * (still carrying the raw string) instead of crashing; encodes
 * [ExternalAgentScope.raw], so every scope — known or unknown — round-trips
 * its wire string verbatim.
 */
object ExternalAgentScopeSerializer : OpenEnumSerializer<ExternalAgentScope>(
    serialName = "ExternalAgentScope",
    decode = ExternalAgentScope.Companion::of,
    rawOf = { it.raw },
)
