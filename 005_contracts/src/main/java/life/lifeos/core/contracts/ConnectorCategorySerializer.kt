package life.lifeos.core.contracts

/**
 * Decoding goes through of() and encoding writes raw, so unrecognised strings come back out
 * unchanged.
 */
internal object ConnectorCategorySerializer :
    OpenEnumSerializer<ConnectorCategory>(
        name = "ConnectorCategory",
        of = ConnectorCategory::of,
        raw = { it.raw },
    )
