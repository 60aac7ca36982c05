package life.lifeos.core.artifacts

import org.xml.sax.Attributes

/** The value of the attribute whose local name is [name], regardless of namespace prefix. */
fun Attributes.named(name: String): String? {
    // The first attribute with that local name wins, whatever its prefix.
    for (i in 0 until length) {
        if (getLocalName(getQName(i)) == name) return getValue(i)
    }
    return null
}
