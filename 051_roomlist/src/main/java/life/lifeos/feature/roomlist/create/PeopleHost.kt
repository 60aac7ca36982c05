package life.lifeos.feature.roomlist.create

/**
 * What the people search sheets need from the create-chat screen: its
 * calls plus whether it is busy and whether it shows actions.
 */
class PeopleHost(val calls: NewChatCalls, val busy: Boolean, val showsActions: Boolean)
