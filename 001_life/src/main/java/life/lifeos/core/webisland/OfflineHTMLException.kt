/*
 * An IOException subtype that exposes its reason string, which is also the message.
 */
package life.lifeos.core.webisland

import java.io.IOException

class OfflineHTMLException(val reason: String) : IOException(reason)
