package life.lifeos.core.artifacts

import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.contracts.RoomArtifactPresentation
import life.lifeos.core.contracts.RoomArtifactSource

/**
 * How a message's artifacts appear, as data: `media` (user media), `agentMedia`
 * (media from the agent or a generation) and `cards` (everything else that is
 * visible). Supporting artifacts and grouped site members get no entry of their own.
 *
 * Media is classified after that filtering, so only visible artifacts are
 * considered as media.
 */
data class MessageArtifactPlan(
  val media: List<RoomArtifact>,
  val cards: List<Card>,
  val agentMedia: List<RoomArtifact> = emptyList(),
) {
  data class Card(
    val artifact: RoomArtifact,
    /**
     * The artifacts folded into this card by its site group; empty when there
     * are none. `null` for a site document while no relationship data is known.
     */
    val members: List<RoomArtifact>?,
  ) {
    val id: String get() = artifact.id
  }

  companion object {
    /**
     * @param references relationship edges, by subject id. `null` means none
     *   are known yet: site documents then get cards with `null` members.
     */
    fun make(
      artifacts: List<RoomArtifact>,
      references: Map<String, List<String>>?,
      mediaEnabled: Boolean,
    ): MessageArtifactPlan {
      val byId = artifacts.associateBy { it.id }
      // Without relationship data, site documents are marked as still pending.
      val noEdgeYet = references == null
      // Filled only when references is null. A single artifact yields an empty set here, so a lone
      // site document gets an empty member list rather than null.
      val siteDocuments = if (noEdgeYet) siteDocuments(artifacts).map { it.id }.toSet() else emptySet<String>()
      val legalMembers = LinkedHashMap<String, List<RoomArtifact>>()
      val hiddenIds = LinkedHashSet<String>()
      for (group in SiteGroups.make(artifacts, references ?: emptyMap())) {
        // The root is left out of its own members so that it stays visible and carries the card.
        val members = group.memberIds.filterNot { it == group.rootId }
        if (members.isNotEmpty()) {
          // Member ids with no matching artifact are left out of the card.
          legalMembers[group.rootId] = members.mapNotNull { byId[it] }
          hiddenIds += members
        }
      }

      val visible = artifacts.filterNot { it.id in hiddenIds || it.presentation == RoomArtifactPresentation.Supporting }
      val filtered = if (mediaEnabled) {
        visible.filter { ArtifactDisplay.of(it).isMedia }
      } else {
        emptyList()
      }
      // partition returns the matches first: Agent or Generation sources go to agentMedia, and
      // everything else to mediaList.
      val (agentMedia, mediaList) = filtered.partition(::fromAgent)
      val mediaIds = (mediaList + agentMedia).map { it.id }.toSet()
      // When media is disabled mediaIds is empty, so media artifacts show up as cards instead.
      val cards = visible
        .filterNot { it.id in mediaIds }
        .map { artifact ->
          val members = if (artifact.id in siteDocuments) {
            null
          } else {
            legalMembers[artifact.id].orEmpty()
          }
          Card(artifact, members)
        }
      return MessageArtifactPlan(mediaList, cards, agentMedia)
    }

    private fun fromAgent(artifact: RoomArtifact): Boolean =
      artifact.source == RoomArtifactSource.Agent ||
        artifact.source == RoomArtifactSource.Generation

    /**
     * The site documents among [artifacts]; a single artifact never counts as one.
     */
    fun siteDocuments(artifacts: List<RoomArtifact>): List<RoomArtifact> {
      if (artifacts.size <= 1) {
        return emptyList()
      }

      return artifacts.filter(SiteGroups::isSiteDocument)
    }
  }
}
