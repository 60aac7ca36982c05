package life.lifeos.feature.roomlist.create

/**
 * The screens of the creation wizard. Their order per room kind is decided by
 * [CreateRoomDraft] from the room kind.
 */
enum class CreateRoomStep { About, Members, }
