package life.lifeos.feature.telegram.newchat

/** Which screen of the new-chat flow is showing. */
enum class NewChatStep { Contacts, Find, Group, Channel, AddContact }
