/*
 * Wraps a socket factory so that each socket it creates goes into a synchronized set with weak
 * keys, and closeAll can then shut all of them at once. A socket that is dropped without being
 * closed leaves the set once it is garbage-collected, so tracking does not keep it alive.
 */
package life.lifeos.core.network

import java.io.IOException
import java.net.InetAddress
import java.net.Socket
import java.util.Collections
import java.util.WeakHashMap
import javax.net.SocketFactory

class TrackedSockets(private val base: SocketFactory = SocketFactory.getDefault()) : SocketFactory() {
    private val open = Collections.synchronizedSet(Collections.newSetFromMap<Socket>(WeakHashMap()))

    override fun createSocket(): Socket = tracked(base.createSocket())

    override fun createSocket(host: String, port: Int): Socket = tracked(base.createSocket(host, port))

    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket =
        tracked(base.createSocket(host, port, localHost, localPort))

    override fun createSocket(host: InetAddress, port: Int): Socket = tracked(base.createSocket(host, port))

    override fun createSocket(
        address: InetAddress,
        port: Int,
        localAddress: InetAddress,
        localPort: Int,
    ): Socket = tracked(base.createSocket(address, port, localAddress, localPort))

    /**
     * Closes every outstanding socket and returns how many were closed by this call.
     */
    fun closeAll(): Int {
        val opened =
            synchronized(open) {
                val snapshot = open.toList()
                open.clear()
                snapshot
            }
        // Sockets that are already closed, or whose close throws an IOException, are not counted.
        return opened.count { it.isClosed.not() && closed(it) }
    }

    private fun closed(socket: Socket): Boolean =
        try {
            socket.close()
            true
        } catch (failure: IOException) {
            false
        }

    private fun tracked(socket: Socket): Socket = socket.also(open::add)
}
