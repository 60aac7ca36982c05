/*
 * Passes the entry kind's of lookup and raw getter to OpenEnumSerializer under one serial name.
 */
package life.lifeos.core.contracts

public object RepositoryTreeEntryKindSerializer :
    OpenEnumSerializer<RepositoryTreeEntryKind>(
        serialName = "RepositoryTreeEntryKind",
        decode = RepositoryTreeEntryKind.Companion::of,
        rawOf = { it.raw },
    )
