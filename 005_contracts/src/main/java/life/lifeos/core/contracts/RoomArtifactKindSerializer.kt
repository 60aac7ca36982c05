package life.lifeos.core.contracts

/** Serializes artifact kinds from their raw values. */
public object RoomArtifactKindSerializer : OpenEnumSerializer<RoomArtifactKind>(
    "RoomArtifactKind",
    RoomArtifactKind::of,
    RoomArtifactKind::raw,
)
