package life.lifeos.core.designsystem

/** What a rail item is. */
enum class RailItemKind { Environment, Folder, Create }
