/*
 * Wires signer states to OpenEnumSerializer through of and raw.
 */
package life.lifeos.core.contracts

object RepositoryCleanupSignerStateSerializer
    : OpenEnumSerializer<RepositoryCleanupSignerState>(
        "RepositoryCleanupSignerState",
        RepositoryCleanupSignerState::of,
        { it.raw },
    )
