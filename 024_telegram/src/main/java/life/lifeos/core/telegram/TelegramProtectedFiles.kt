package life.lifeos.core.telegram

// Folder names for files downloaded from a peer's protected content.
object TelegramProtectedFiles {
    private const val MARK = ".protected-"
    fun scope(accountScope: String, peer: TelegramPeer.Account) = "$accountScope$MARK${peer.key}"
    /**
     * This is true for scope's names only when accountScope starts with "telegram-".
     */
    fun holds(folderName: String) = folderName.startsWith("telegram-") && MARK in folderName
}
