/*
 * Gives OpenEnumSerializer a name and the two string mappings, of and raw.
 */
package life.lifeos.core.contracts

object RepositoryPermissionEvidenceSerializer : OpenEnumSerializer<RepositoryPermissionEvidence>(
    "RepositoryPermissionEvidence", RepositoryPermissionEvidence.Companion::of, { it.raw }
)
