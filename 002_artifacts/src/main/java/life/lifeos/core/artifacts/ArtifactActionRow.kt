package life.lifeos.core.artifacts

/**
 * The items of an [ArtifactActionSet] reduced to those [availability] reports no gap for.
 * The remaining actions are kept in [hidden] together with the gap that removed them.
 */
internal data class ArtifactActionRow(
  /** One row's worth of affordances, in the order they were given. */
  val items: List<ArtifactActionItem>,
  val hidden: Map<ArtifactAction, ArtifactActionGap>,
) {
  val isEmpty: Boolean get() = items.isEmpty()

  /**
   * Strips [ArtifactAction.Maximize] out of [items] when the viewer is already [opened];
   * otherwise returns this row unchanged.
   */
  fun withoutMaximize(opened: Boolean): ArtifactActionRow {
    if (!opened) return this
    // A Maximize dropped here is not added to hidden.
    return copy(items = items.filter { it.action != ArtifactAction.Maximize })
  }

  companion object {
    fun of(set: ArtifactActionSet, availability: ArtifactActionAvailability): ArtifactActionRow =
      of(set.items, availability)

    fun of(items: List<ArtifactActionItem>, availability: ArtifactActionAvailability): ArtifactActionRow {
      // Both lists keep input order. Gap is queried again per hidden item, so checkNotNull throws
      // if availability answers null the second time; a repeated action keeps only its last gap.
      val (shown, hidden) = items.partition { availability.gap(it.action) == null }
      return ArtifactActionRow(
        items = shown,
        hidden = hidden.associate { it.action to checkNotNull(availability.gap(it.action)) },
      )
    }
  }
}
