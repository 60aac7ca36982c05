package life.lifeos.feature.conversation.logic

/// A viewer's pin state; `Unknown` until it has been resolved.
enum class PinMark { Unknown, Pinned, Unpinned }
