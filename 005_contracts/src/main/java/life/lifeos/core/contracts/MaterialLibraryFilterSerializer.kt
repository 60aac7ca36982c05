/*
 * Hands OpenEnumSerializer a type name, the of lookup and the raw text accessor.
 */
package life.lifeos.core.contracts

object MaterialLibraryFilterSerializer :
    OpenEnumSerializer<MaterialLibraryFilter>(
        "MaterialLibraryFilter",
        MaterialLibraryFilter.Companion::of,
        { it.raw },
    )
