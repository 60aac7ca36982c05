package life.lifeos.core.contracts

/**
 * Open enum serializer: known raw values map to their variants, any other
 * value decodes to [CallSignalSdpDescriptionType.Unknown].
 */
public object CallSignalSdpDescriptionTypeSerializer : OpenEnumSerializer<CallSignalSdpDescriptionType>(
    "CallSignalSdpDescriptionType",
    { CallSignalSdpDescriptionType.of(it) },
    { it.raw },
)
