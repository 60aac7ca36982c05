/*
 * Decodes through ConnectorCategory.of, so unmatched strings become Unknown.
 */
package life.lifeos.core.contracts

internal object ConnectorCategorySerializer :
    OpenEnumSerializer<ConnectorCategory>(
        serialName = "ConnectorCategory",
        decode = ConnectorCategory::of,
        rawOf = { it.raw },
    )
