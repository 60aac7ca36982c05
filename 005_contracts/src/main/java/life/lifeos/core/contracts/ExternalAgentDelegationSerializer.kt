/*
 * Builds the delegation serializer from of and each value's raw string.
 */
package life.lifeos.core.contracts

internal object ExternalAgentDelegationSerializer : OpenEnumSerializer<ExternalAgentDelegation>(
  "ExternalAgentDelegation",
  ExternalAgentDelegation.Companion::of,
  { it.raw },
)
