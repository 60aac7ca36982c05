/*
 * Decodes FileProvenanceKind through of and encodes each value as its raw string.
 */
package life.lifeos.core.contracts

public object FileProvenanceKindSerializer :
    OpenEnumSerializer<FileProvenanceKind>(
        serialName = "FileProvenanceKind",
        decode = FileProvenanceKind::of,
        rawOf = { it.raw },
    )
