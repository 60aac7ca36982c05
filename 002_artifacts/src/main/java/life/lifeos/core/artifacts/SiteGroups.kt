package life.lifeos.core.artifacts

import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.contracts.RoomArtifactKind

object SiteGroups {
  /**
   * Whether this document is part of a site.
   */
  fun isSiteDocument(artifact: RoomArtifact): Boolean = artifact.kind == RoomArtifactKind.Site || artifact.kind == RoomArtifactKind.Page

  /**
   * The room's sites as connected components over the union of their documents' links, listed
   * in document order of their earliest member.
   *
   * [references] maps an artifact id to the names it links to.
   */
  fun make(
    artifacts: List<RoomArtifact>,
    references: Map<String, List<String>>,
  ): List<SiteGroup> {
    // Reversed so that a repeated id keeps its earliest position.
    val position = artifacts.withIndex().reversed().associate { (index, artifact) -> artifact.id to index }
    // A name claimed by two or more artifacts resolves to nothing, so links using it add no edge.
    val byName = uniqueNames(artifacts)

    // Links are undirected here, so `a -> b` records both.
    val adjacency = artifacts.associate { it.id to mutableListOf<String>() }.toMutableMap()
    // Link targets from any site document; used to find the one unreferenced document when no
    // index page exists.
    val referenced = mutableSetOf<String>()
    for (source in artifacts) {
      if (!isSiteDocument(source)) continue
      for (name in references[source.id].orEmpty()) {
        val target = byName[name] ?: continue
        // Self-links are skipped so a page linking only to itself still counts as unreferenced.
        if (target == source.id) continue
        adjacency.getOrPut(source.id) { mutableListOf() } += target
        adjacency.getOrPut(target) { mutableListOf() } += source.id
        referenced += target
      }
    }

    // One `visited` for the whole graph is what makes these components.
    val visited = mutableSetOf<String>()
    // Each unvisited artifact starts a new component, so components come out in order of their
    // earliest member.
    return artifacts.mapNotNull { root ->
      if (root.id in visited) return@mapNotNull null
      val members = component(root.id, adjacency, visited).sortedBy { position[it] ?: 0 }
      group(members, artifacts, referenced)
    }
  }

  /**
   * File names that name exactly one artifact. Ambiguity is itself the answer, so a contested
   * name is treated as naming nothing.
   */
  private fun uniqueNames(artifacts: List<RoomArtifact>): Map<String, String> {
    val id = mutableMapOf<String, String>()
    val ambiguous = mutableSetOf<String>()
    for (artifact in artifacts) {
      // Once contested, a name stays ambiguous; a third artifact with it must not register it
      // again.
      if (artifact.name in id || artifact.name in ambiguous) {
        id.remove(artifact.name)
        ambiguous += artifact.name
      } else {
        id[artifact.name] = artifact.id
      }
    }

    return id
  }

  private fun component(
    start: String,
    adjacency: Map<String, List<String>>,
    visited: MutableSet<String>,
  ): List<String> {
    val pending = ArrayDeque(listOf(start))
    val members = mutableListOf<String>()
    // Marked before the loop so a cycle leading back to the start does not queue it twice.
    visited += start
    while (pending.isNotEmpty()) {
      // Depth-first traversal; member order is irrelevant because the caller re-sorts by position.
      val id = pending.removeLast()
      members += id
      for (neighbour in adjacency[id].orEmpty()) {
        if (visited.add(neighbour)) pending.addLast(neighbour)
      }
    }
    return members
  }

  private fun group(
    members: List<String>,
    artifacts: List<RoomArtifact>,
    referenced: Set<String>,
  ): SiteGroup? {
    val byId = artifacts.associateBy { it.id }
    val documents = members.filter { id -> byId[id]?.let { isSiteDocument(it) } == true }
    // Components without any site document, such as an unlinked non-site artifact, produce no
    // group.
    val fallback = documents.firstOrNull() ?: return null

    val rootId = documents.firstOrNull { id ->
      val name = (byId[id]?.let { SiteDocument.relativeSegment(it.name) } ?: "").lowercase()
      name == "index.html" || name == "index.htm"
    }
      ?: documents.filter { it !in referenced }.singleOrNull()
      ?: fallback
    return SiteGroup(rootId, members)
  }
}
