/*
 * Hands OpenEnumSerializer a serial name, of for reading strings, and raw for writing them.
 */
package life.lifeos.core.contracts

object RepositoryAccessReadAuthoritySerializer :
  OpenEnumSerializer<RepositoryAccessReadAuthority>(
    "RepositoryAccessReadAuthority",
    RepositoryAccessReadAuthority.Companion::of,
    { entry -> entry.raw },
  )
