package life.lifeos.feature.mail.list

/** Which list to render. */
enum class ListKind { Inbox, Folder, Search }
