/*
 * Connects FilePageCompleteness to OpenEnumSerializer, with of as decoder and raw as the raw-value
 * getter.
 */
package life.lifeos.core.contracts

public object FilePageCompletenessSerializer : OpenEnumSerializer<FilePageCompleteness>(
    serialName = "FilePageCompleteness",
    decode = FilePageCompleteness::of,
    rawOf = FilePageCompleteness::raw,
)
