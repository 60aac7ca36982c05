/*
 * Collects each sheet element's name and id in document order, plus the workbookPr date1904 flag,
 * matching elements by local name; a missing name becomes empty, a missing id stays null.
 */
package life.lifeos.core.artifacts

import org.xml.sax.Attributes
import org.xml.sax.helpers.DefaultHandler

internal class WorkbookHandler : DefaultHandler() {
    val sheets = mutableListOf<Pair<String, String?>>()
    var date1904 = false

    override fun startElement(
        uri: String?,
        localName: String?,
        qName: String,
        attributes: Attributes,
    ) {
        when (qName.localName) {
            "sheet" -> sheets += attributes.named("name").orEmpty() to attributes.named("id")
            "workbookPr" -> {
                val value = attributes.named("date1904")
                // Only "1" or "true" sets the flag; an absent attribute or any other value clears
                // it.
                date1904 = value == "1" || value == "true"
            }
        }
    }
}
