package life.lifeos.feature.roomlist.list

/**
 * A pending **create-folder** request carrying its `seed` list.
 */
class FolderCreation(val seed: List<String>)
