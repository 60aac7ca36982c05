/*
 * Hands OpenEnumSerializer the type name, the of lookup and the raw getter.
 */
package life.lifeos.core.contracts

object RepositoryCleanupProviderStateSerializer
    : OpenEnumSerializer<RepositoryCleanupProviderState>(
        "RepositoryCleanupProviderState",
        RepositoryCleanupProviderState::of,
        { it.raw },
    )
