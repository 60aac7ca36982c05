/*
 * Decodes FileProvider through of and writes each value's raw string back.
 */
package life.lifeos.core.contracts

public object FileProviderSerializer :
    OpenEnumSerializer<FileProvider>(
        serialName = "FileProvider",
        decode = FileProvider::of,
        rawOf = { it.raw },
    )
