/*
 * Hands OpenEnumSerializer the serial name, the of factory for decoding, and raw as each
 * RepositoryResourceRefKind's string form.
 */
package life.lifeos.core.contracts

object RepositoryResourceRefKindSerializer : OpenEnumSerializer<RepositoryResourceRefKind>(
    "RepositoryResourceRefKind",
    RepositoryResourceRefKind::of,
    { it.raw },
)
