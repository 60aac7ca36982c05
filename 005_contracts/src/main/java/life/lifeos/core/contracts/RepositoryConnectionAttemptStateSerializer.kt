/*
 * Wires the state type to OpenEnumSerializer, passing the of lookup and the raw accessor.
 */
package life.lifeos.core.contracts

object RepositoryConnectionAttemptStateSerializer : OpenEnumSerializer<RepositoryConnectionAttemptState>("RepositoryConnectionAttemptState", RepositoryConnectionAttemptState.Companion::of, { it.raw })
