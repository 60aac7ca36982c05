/*
 * A fun interface, so a lambda can implement opening a URI string.
 */
package life.lifeos.feature.conversation

internal fun interface SystemLinkOpener {
    fun open(uri: String): String?
}
