package life.lifeos.desktop.host

import java.io.IOException
import java.net.StandardProtocolFamily
import java.net.UnixDomainSocketAddress
import java.nio.ByteBuffer
import java.nio.channels.ClosedChannelException
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.nio.channels.OverlappingFileLockException
import java.nio.channels.ServerSocketChannel
import java.nio.channels.SocketChannel
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardOpenOption

/**
 * Enforces one running desktop app: a file lock decides who owns the installation and a Unix
 * domain socket carries messages from later launches to it.
 */
class SingleInstance private constructor(
    private val lock: FileLock,
    private val server: ServerSocketChannel?,
    private val socket: Path,
    /** Why there is no channel to a later instance; null when one is listening. */
    val failure: String?,
) : AutoCloseable {
    /**
     * Serves incoming messages on a daemon thread, one connection at a time. Does nothing when no
     * socket is listening.
     */
    fun listen(onMessage: (String) -> Unit, onFailure: (String) -> Unit) {
        val channel = server ?: return
        Thread({ serve(channel, onMessage, onFailure) }, "lifeos-instance").apply {
            isDaemon = true
            start()
        }
    }

    /**
     * The socket file is deleted while the lock is still held, so a new primary cannot bind its
     * socket before this one's file is removed. Releasing the lock first would let this close
     * delete the new primary's socket.
     */
    override fun close() {
        server?.close()
        Files.deleteIfExists(socket)
        lock.release()
        lock.channel().close()
    }

    private fun serve(
        channel: ServerSocketChannel,
        onMessage: (String) -> Unit,
        onFailure: (String) -> Unit,
    ) {
        while (channel.isOpen) {
            try {
                // The read lasts until the sender closes its end or 8192 bytes arrive. A client
                // that stays open blocks every later connection.
                channel.accept().use { client -> onMessage(read(client)) }
            } catch (_: ClosedChannelException) {
                return
            } catch (error: IOException) {
                // Report and keep accepting.
                onFailure(error.toString())
            }
        }
    }

    companion object {
        /**
         * Returns Primary when the lock is taken, or else delivers message to the holder. The lock
         * is not retried.
         */
        fun claim(
            directory: Path,
            message: String,
            attempts: Int = 20,
            pause: (Long) -> Unit = { Thread.sleep(it) },
        ): InstanceClaim {
            Files.createDirectories(directory)
            val channel = FileChannel.open(
                directory.resolve(LOCK),
                StandardOpenOption.CREATE,
                StandardOpenOption.WRITE,
            )
            val lock =
                try {
                    // Returns null when another process holds the lock.
                    channel.tryLock()
                } catch (_: OverlappingFileLockException) {
                    // The lock is already held within this process.
                    null
                }
            val socket = directory.resolve(SOCKET)
            return if (lock != null) {
                InstanceClaim.Primary(open(lock, socket))
            } else {
                // The losing launch keeps no handle on the lock file.
                channel.close()
                handOff(socket, message, attempts, pause)
            }
        }

        private fun open(lock: FileLock, socket: Path): SingleInstance =
            try {
                // A predecessor that ended without closing leaves a socket file with no listener;
                // owning the lock is what licenses discarding it.
                Files.deleteIfExists(socket)
                SingleInstance(
                    lock,
                    ServerSocketChannel.open(StandardProtocolFamily.UNIX)
                        .bind(UnixDomainSocketAddress.of(socket)),
                    socket,
                    null,
                )
            } catch (error: IOException) {
                // The lock is still owned, so this is a primary that later launches cannot reach.
                // failure says why.
                SingleInstance(lock, null, socket, error.toString())
            } catch (error: UnsupportedOperationException) {
                // Unix domain sockets are unavailable here; the lock is held either way.
                SingleInstance(lock, null, socket, error.toString())
            }

        private fun handOff(
            socket: Path,
            message: String,
            attempts: Int,
            pause: (Long) -> Unit,
        ): InstanceClaim {
            // A primary may be between taking its lock and binding. The retry waits for it; once
            // the attempts are spent the handoff is refused with the last error.
            var last = "primary_unreachable"
            repeat(attempts) { attempt ->
                try {
                    SocketChannel.open(UnixDomainSocketAddress.of(socket)).use { send(it, message) }
                    return InstanceClaim.HandedOff
                } catch (error: IOException) {
                    last = error.toString()
                    // No pause follows the last attempt. With the defaults, 20 attempts give at
                    // most 19 × 100 ms = 1.9 s of waiting.
                    if (attempt < attempts - 1) pause(RETRY_MILLIS)
                }
            }
            return InstanceClaim.Refused(last)
        }

        private fun send(client: SocketChannel, message: String) {
            val buffer = ByteBuffer.wrap(message.encodeToByteArray())
            // A single write may send only part of the buffer.
            while (buffer.hasRemaining()) client.write(buffer)
        }

        private fun read(client: SocketChannel): String {
            val buffer = ByteBuffer.allocate(MAXIMUM_MESSAGE)
            // Bytes past MAXIMUM_MESSAGE are left unread.
            while (buffer.hasRemaining() && client.read(buffer) >= 0) Unit
            return String(buffer.array(), 0, buffer.position()).trim()
        }

        private const val LOCK = "instance.lock"

        private const val SOCKET = "instance.sock"

        private const val MAXIMUM_MESSAGE = 8192

        private const val RETRY_MILLIS: Long = 100L
    }
}
