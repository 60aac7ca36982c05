package life.lifeos.desktop.voice

import life.lifeos.core.observability.Logger
import life.lifeos.desktop.host.DesktopOs

/**
 * Holds the machine awake while a talk runs and releases it after. The app does
 * not touch sleep power settings — it asks the OS to stay awake.
 *
 * Each OS uses its own mechanism:
 *  - Windows — `SetThreadExecutionState` on a dedicated thread.
 *  - Linux — `systemd-inhibit` with a `sleep:idle` inhibitor, held by a `tail`
 *    bound to this process, so the lock is dropped when the process exits.
 */
interface AwakeDuringTalk {
    fun hold()

    fun release()

    companion object {
        // This process's PID; the holder processes end when it exits.
        private val self = ProcessHandle.current().pid()

        /**
         * The factory's OS branches are exhaustive, so an OS with no branch
         * fails the build.
         */
        fun of(
            os: DesktopOs,
            reason: String,
            logger: Logger,
        ): AwakeDuringTalk =
            when (os) {
                // Only the Linux branch uses [reason]; the Windows and caffeinate holders take no
                // label.
                DesktopOs.Windows -> ExecutionStateAwake(logger)
                // The trailing --pid belongs to tail, not systemd-inhibit. When this process ends,
                // tail stops and the block-mode lock ends with it.
                DesktopOs.Linux ->
                    ProcessAwake(
                        listOf(
                            "systemd-inhibit",
                            // Block sleep and idle.
                            "--what=sleep:idle",
                            // Who holds the lock.
                            "--who=LifeOS",
                            // The human label.
                            "--why=$reason",
                            // `block` holds the lock only while the command runs.
                            "--mode=block",
                            // The command the lock is held for: `tail -f` on an
                            // endless input,
                            "tail",
                            "-f",
                            "/dev/null",
                            // which exits when this process does.
                            "--pid=$self",
                        ),
                        logger,
                    )
                // A developer machine stays awake under `caffeinate`, bound to
                // this process the same way.
                DesktopOs.Developer ->
                    ProcessAwake(
                        listOf("caffeinate", "-i", "-w", self.toString()),
                        logger,
                    )
            }
    }
}
