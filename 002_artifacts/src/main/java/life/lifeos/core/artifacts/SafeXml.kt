package life.lifeos.core.artifacts

import java.io.InputStream
import javax.xml.parsers.SAXParserFactory
import org.xml.sax.EntityResolver
import org.xml.sax.InputSource
import org.xml.sax.SAXException
import org.xml.sax.SAXNotRecognizedException
import org.xml.sax.SAXNotSupportedException
import org.xml.sax.ext.DefaultHandler2
import org.xml.sax.helpers.DefaultHandler

/**
 * A SAX reader that refuses DOCTYPE declarations and never resolves external entities.
 *
 * DOCTYPEs are refused by the parser where it supports that, and otherwise rejected by a
 * lexical handler; a reader that can do neither is not used.
 */
internal object SafeXml {
    private const val NO_DOCTYPE = "http://apache.org/xml/features/disallow-doctype-decl"

    /** Property through which [DoctypeGuard] sees the start of a DOCTYPE. */
    private const val LEXICAL_HANDLER = "http://xml.org/sax/properties/lexical-handler"

    private val noExternalEntities = listOf(
        "http://xml.org/sax/features/external-general-entities",
        "http://xml.org/sax/features/external-parameter-entities",
    )

    fun parse(input: InputStream, handler: DefaultHandler) {
        val reader = SAXParserFactory.newInstance().newSAXParser().xmlReader
        // Best effort: the resolver below refuses external entities regardless.
        noExternalEntities.forEach { feature ->
            configure { reader.setFeature(feature, false) }
        }
        // A DOCTYPE is either refused by the parser or rejected by the lexical handler.
        val refusesDoctype = configure { reader.setFeature(NO_DOCTYPE, true) }
        // DoctypeGuard throws on the first DOCTYPE it sees. This may succeed alongside the parser
        // feature, and either one alone is enough to refuse DOCTYPEs.
        val watchesDoctype = configure { reader.setProperty(LEXICAL_HANDLER, DoctypeGuard()) }
        // If neither guard could be installed, this fails before any input is read rather than
        // parsing unguarded.
        if (!refusesDoctype && !watchesDoctype) {
            throw SAXException("doctype_unguarded")
        }
        // Any external entity reference aborts the parse, even when the features above could not
        // be switched off.
        reader.entityResolver = EntityResolver { _, _ -> throw SAXException("external_entity") }
        reader.contentHandler = handler
        // DefaultHandler ignores recoverable errors and rethrows fatal ones, unless the handler
        // overrides them.
        reader.errorHandler = handler
        reader.parse(InputSource(input))
    }

    /** Applies a reader setting; false if the reader does not recognise or support it. */
    private fun configure(setting: () -> Unit): Boolean = try {
        setting()
        true
    } catch (_: SAXNotRecognizedException) {
        false
    } catch (_: SAXNotSupportedException) {
        false
    }

    private class DoctypeGuard : DefaultHandler2() {
        override fun startDTD(name: String?, publicId: String?, systemId: String?) {
            throw SAXException("doctype")
        }
    }
}

/** The name after the last `:`, without its namespace prefix. */
internal val String.localName: String get() = substringAfterLast(':')
