package life.lifeos.core.shell.navigation

/** The kind of section the live primary route belongs to. */
enum class ShellSection { Chats, Column, ColumnWithoutList }
