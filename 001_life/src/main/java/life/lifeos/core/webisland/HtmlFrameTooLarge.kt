/*
 * An exception with the fixed message html_frame_too_large and no cause or further details.
 */
package life.lifeos.core.webisland

internal class HtmlFrameTooLarge : Exception("html_frame_too_large")
