package life.lifeos.desktop.voice

import java.io.IOException
import life.lifeos.core.observability.Logger

/**
 * Keeps the machine awake during a talk by running [command] for as long as it is held.
 *
 * It spawns at most one process. A tool that fails to start (`IOException`) is logged and ignored,
 * and the talk goes on without it.
 */
internal class ProcessAwake(
    private val command: List<String>,
    private val logger: Logger,
) : AwakeDuringTalk {

    private var process: Process? = null

    @Synchronized
    override fun hold() {
        // A second hold while the tool still runs does nothing, so only one process exists; a tool
        // that has exited is started again.
        if (process?.isAlive == true) return
        process = try {
            ProcessBuilder(command)
                .redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .start()
        } catch (failure: IOException) {
            logger.warning(
                "voice_awake_failed",
                mapOf("tool" to command.first(), "reason" to (failure.message ?: "start_failed")),
            )
            null
        }
    }

    @Synchronized
    override fun release() {
        val held = process ?: return
        // Children are listed before the parent is destroyed, while they can still be found
        // through it.
        val children = held.descendants().toList()
        held.destroy()
        children.forEach { it.destroy() }
        process = null
    }
}
