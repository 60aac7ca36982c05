package life.lifeos.core.shell.navigation

/** A spatial column of the shell — what [ShellColumns] assigns a width to. */
enum class ShellColumn {
    /**
     * Declaration order is the left-to-right order that [ShellColumns.shown] and
     * [ShellColumns.pane] rely on.
     */
    Rail,
    List,
    Content,
    Side,
}
