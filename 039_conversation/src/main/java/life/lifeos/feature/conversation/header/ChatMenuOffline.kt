package life.lifeos.feature.conversation.header

// Actions that need the server, keyed by [ChatMenuItem.testId]. Without write access these rows are closed.
internal object ChatMenuOffline {
  val closed = setOf(
    "chat-actions-pin",
    "chat-actions-mute",
    "chat-actions-unmute",
    "chat-actions-archive",
    "chat-actions-archive-restore",
    "chat-actions-delete-chat",
    "chat-actions-clear-history",
    "chat-actions-block",
    "chat-actions-unblock",
  )

  /**
   * A disabled item is never open; lacking write access also closes the listed ids.
   */
  fun open(item: ChatMenuItem, canWrite: Boolean): Boolean =
    item.enabled && (canWrite || item.testId !in closed)

  /**
   * True only when lacking write access actually closes some row.
   */
  fun hinted(items: List<ChatMenuItem>, canWrite: Boolean): Boolean =
    !canWrite && items.any { it.testId in closed }
}
