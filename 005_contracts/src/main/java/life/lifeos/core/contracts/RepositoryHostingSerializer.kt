/*
 * Passes RepositoryHosting's serial name, its of lookup and its raw getter to OpenEnumSerializer.
 */
package life.lifeos.core.contracts

internal object RepositoryHostingSerializer :
  OpenEnumSerializer<RepositoryHosting>("RepositoryHosting", RepositoryHosting::of, RepositoryHosting::raw)
