/*
 * Reads and writes RepositoryOperation through its of lookup and raw string.
 */
package life.lifeos.core.contracts

object RepositoryOperationSerializer : OpenEnumSerializer<RepositoryOperation>("RepositoryOperation", RepositoryOperation::of, RepositoryOperation::raw)
