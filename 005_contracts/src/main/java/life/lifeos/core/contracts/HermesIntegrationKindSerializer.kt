package life.lifeos.core.contracts

/** Open-enum wire serializer for [HermesIntegrationKind]. */
public object HermesIntegrationKindSerializer :
    OpenEnumSerializer<HermesIntegrationKind>(
        "HermesIntegrationKind",
        HermesIntegrationKind::of,
        { it.raw },
    )
