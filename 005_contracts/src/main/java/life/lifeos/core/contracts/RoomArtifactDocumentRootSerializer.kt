package life.lifeos.core.contracts

/** Serializes document roots from their raw strings. */
public object RoomArtifactDocumentRootSerializer : OpenEnumSerializer<RoomArtifactDocumentRoot>(
    "RoomArtifactDocumentRoot",
    RoomArtifactDocumentRoot::of,
    RoomArtifactDocumentRoot::raw,
)
