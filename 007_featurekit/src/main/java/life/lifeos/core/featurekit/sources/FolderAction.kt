package life.lifeos.core.featurekit.sources

/**
 * One action a folder row's menu offers — the closed set a source can name.
 *
 * `Edit` and `Remove` act on the folder; `Profile` and `Disconnect` lead to the
 * source's own account handling instead.
 */
enum class FolderAction {
  /**
   * Declaration order is menu order, since FolderMenuItems walks these entries in sequence.
   */
  Edit,
  Remove,
  Profile,
  Disconnect,
}
