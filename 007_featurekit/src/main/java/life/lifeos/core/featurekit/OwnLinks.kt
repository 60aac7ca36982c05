package life.lifeos.core.featurekit

import java.net.URI

/**
 * Opens a link that belongs to this app.
 *
 * Answers whether anything took the link.
 */
interface OwnLinks {
    /**
     * False means no handler took the link.
     */
    fun open(url: URI): Boolean
}
