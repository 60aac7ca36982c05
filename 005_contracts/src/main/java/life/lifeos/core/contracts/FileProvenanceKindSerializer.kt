package life.lifeos.core.contracts

/**
 * of(s).raw always equals s, so decoding then encoding keeps any string.
 */
public object FileProvenanceKindSerializer :
    OpenEnumSerializer<FileProvenanceKind>(
        name = "FileProvenanceKind",
        fromRaw = FileProvenanceKind::of,
        toRaw = { it.raw },
    )
