/*
 * Collects number-format data from spreadsheet styles XML as a SAX parser streams it. Custom
 * format codes are mapped by id. Each cell format's numFmtId is appended in document order, so a
 * cell's style index can look up its format.
 */
package life.lifeos.core.artifacts

import org.xml.sax.Attributes
import org.xml.sax.helpers.DefaultHandler

class StylesHandler : DefaultHandler() {
    private val formats = mutableListOf<Int>()
    private val codes = mutableMapOf<Int, String>()
    /**
     * The flag is set only between the cellXfs start and end tags, so xf elements elsewhere are
     * ignored.
     */
    private var inCellFormats = false

    fun styles(): XlsxStyles = XlsxStyles(formats, codes)

    override fun startElement(
        uri: String?,
        localName: String?,
        qName: String,
        attributes: Attributes,
    ) {
        when (qName.localName) {
            "numFmt" -> {
                val id = attributes.named("numFmtId")?.toIntOrNull() ?: return
                codes[id] = attributes.named("formatCode").orEmpty()
            }
            "cellXfs" -> inCellFormats = true
            "xf" -> if (inCellFormats) formats += attributes.named("numFmtId")?.toIntOrNull() ?: 0
        }
    }

    override fun endElement(uri: String?, localName: String?, qName: String) {
        if (qName.localName == "cellXfs") inCellFormats = false
    }
}
