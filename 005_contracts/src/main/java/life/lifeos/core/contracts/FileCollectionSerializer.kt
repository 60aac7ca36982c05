/*
 * Hands FileCollection.of and raw to OpenEnumSerializer as its decode and encode functions.
 */
package life.lifeos.core.contracts

internal object FileCollectionSerializer :
    OpenEnumSerializer<FileCollection>(
        serialName = "FileCollection",
        decode = FileCollection::of,
        rawOf = { it.raw },
    )
