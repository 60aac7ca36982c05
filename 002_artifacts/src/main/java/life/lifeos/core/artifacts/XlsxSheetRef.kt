package life.lifeos.core.artifacts

/** One sheet of a workbook: its tab [name] and the package [path] of its part. */
class XlsxSheetRef(
    val name: String,
    val path: String,
)
