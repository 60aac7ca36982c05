package life.lifeos.desktop.notify

/** Production indirection for external process launch and waiting. */
internal object SystemNoticeProcesses : NoticeProcesses {
    override fun start(command: List<String>): Process =
        ProcessBuilder(command).redirectErrorStream(true).start()

    override fun await(task: () -> Unit) {
        // Daemon, so a pending notify-send wait never keeps the JVM from exiting.
        Thread(task, "lifeos-notice").apply { isDaemon = true }.start()
    }
}
