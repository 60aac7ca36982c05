/*
 * Passes the capability-state parser and raw accessor to OpenEnumSerializer.
 */
package life.lifeos.core.contracts

object RepositoryCapabilityStateSerializer : OpenEnumSerializer<RepositoryCapabilityState>(
  "RepositoryCapabilityState",
  RepositoryCapabilityState::of,
  RepositoryCapabilityState::raw,
)
