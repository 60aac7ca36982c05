package life.lifeos.core.artifacts

/** Enough of `xl/workbook.xml` to order the sheets and to know its date base. */
class XlsxWorkbook(
    val sheets: List<XlsxSheetRef>,
    /** Whether serial dates count from 1904-01-01 rather than 1900. */
    val date1904: Boolean,
)
