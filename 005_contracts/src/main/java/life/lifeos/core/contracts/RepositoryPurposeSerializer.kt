/*
 * Maps RepositoryPurpose to and from its raw string; a raw value matching no known purpose decodes
 * to Unknown through of.
 */
package life.lifeos.core.contracts

public object RepositoryPurposeSerializer : OpenEnumSerializer<RepositoryPurpose>(
    serialName = "RepositoryPurpose",
    decode = RepositoryPurpose.Companion::of,
    rawOf = { it.raw },
)
