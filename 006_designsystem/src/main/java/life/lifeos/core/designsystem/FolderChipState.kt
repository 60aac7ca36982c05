package life.lifeos.core.designsystem

/** Folder-chip roles. */
enum class FolderChipState { Active, Inactive, Back, Drop }
