/*
 * Hooks the decision into the shared open-enum serializer, mapping strings through of and raw.
 */
package life.lifeos.core.contracts

internal object DecideFaceConsentDecisionSerializer : OpenEnumSerializer<DecideFaceConsentDecision>(
  serialName = "DecideFaceConsentDecision",
  decode = DecideFaceConsentDecision::of,
  rawOf = { it.raw },
)
