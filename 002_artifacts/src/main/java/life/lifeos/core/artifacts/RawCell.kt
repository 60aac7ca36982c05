/*
 * Bundles a column index, nullable type and style, and string value.
 */
package life.lifeos.core.artifacts

class RawCell(
    val column: Int,
    val type: String?,
    val style: Int?,
    val value: String,
)
