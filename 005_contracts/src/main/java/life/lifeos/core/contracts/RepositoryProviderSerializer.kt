/*
 * Writes each provider through its raw value and reads it back through RepositoryProvider.of.
 */
package life.lifeos.core.contracts

object RepositoryProviderSerializer : OpenEnumSerializer<RepositoryProvider>("RepositoryProvider", RepositoryProvider::of, { it.raw })
