/*
 * Collects Relationship elements' Id-to-Target pairs during a SAX parse, in first-seen order.
 */
package life.lifeos.core.artifacts

import java.util.LinkedHashMap
import org.xml.sax.Attributes
import org.xml.sax.helpers.DefaultHandler

/** Each relationship's id AND target, in document order. */
internal class RelationsHandler : DefaultHandler() {
    private val targetMap = LinkedHashMap<String, String>()
    val targets: Map<String, String> get() = targetMap

    override fun startElement(uri: String?, localName: String?, qName: String, attributes: Attributes) {
        if (qName.localName != "Relationship") return
        val id = attributes.named("Id") ?: return
        // Elements missing Id or Target are skipped; a repeated Id keeps its first position but
        // takes the later Target.
        attributes.named("Target")?.let { targetMap[id] = it }
    }
}
