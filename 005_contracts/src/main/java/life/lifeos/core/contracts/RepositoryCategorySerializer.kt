/*
 * Passes the category parser and raw accessor to OpenEnumSerializer.
 */
package life.lifeos.core.contracts

object RepositoryCategorySerializer : OpenEnumSerializer<RepositoryCategory>(
  "RepositoryCategory",
  RepositoryCategory::of,
  RepositoryCategory::raw,
)
