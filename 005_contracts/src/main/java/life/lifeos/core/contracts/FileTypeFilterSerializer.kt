/*
 * Maps FileTypeFilter to and from its raw id, so unmatched ids become Unknown.
 */
package life.lifeos.core.contracts

object FileTypeFilterSerializer : OpenEnumSerializer<FileTypeFilter>(
    "FileTypeFilter",
    FileTypeFilter::of,
    { it.raw },
)
