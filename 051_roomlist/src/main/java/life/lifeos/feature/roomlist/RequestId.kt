/*
 * Each call returns a new random version 4 UUID as lowercase text.
 */
package life.lifeos.feature.roomlist

import java.util.UUID

/** Fresh client request ids, for the server to tell a retry from a new request. */
object RequestId {
    fun next(): String = UUID.randomUUID().toString().lowercase()
}
