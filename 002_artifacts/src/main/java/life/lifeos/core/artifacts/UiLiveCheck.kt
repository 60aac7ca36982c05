package life.lifeos.core.artifacts

import life.lifeos.core.contracts.UiActionRun
import life.lifeos.core.contracts.UiTree

/** Judges the live wiring of one tree and builds its [UiLiveProgram] when it holds together. */
object UiLiveCheck {

  fun verdict(tree: UiTree): UiLiveVerdict {
    // A null requires list counts as empty, so such a tree can never carry a live spec.
    val required = (tree.requires ?: emptyList()).contains("live")
    val bound = tree.nodes.any { !it.live.isNullOrEmpty() }
    val runs = tree.nodes.flatMap { node ->
      (node.action ?: emptyList()).filterIsInstance<UiActionRun>().map { it.target }
    }

    // Without a live spec, the tree must neither require, bind nor run anything live.
    val spec = tree.live
      ?: return if (!required && !bound && runs.isEmpty()) UiLiveVerdict(null, null) else invalid()

    // A live spec is valid only when requires also lists "live"; the counts are capped by
    // [UiLiveLimits].
    if (!required || spec.queries.size > UiLiveLimits.QUERIES || spec.mutations.size > UiLiveLimits.MUTATIONS) {
      return invalid()
    }

    // Query and mutation names share one namespace: none empty, none repeated.
    val names = spec.queries.map { it.name } + spec.mutations.map { it.name }
    if (names.any { it.isEmpty() } || names.toSet().size != names.size) return invalid()

    val mutations = spec.mutations.associate {
      val name = it.name
      // An unknown tool ends the whole check with UnknownAction rather than TreeInvalid; this
      // return leaves verdict from inside associate.
      val kind = UiLiveMutationKind.of(it.tool) ?: return UiLiveVerdict(null, FallbackReason.UnknownAction)
      name to kind
    }

    // Every state key read by a query or mutation argument.
    val reads = (spec.queries.flatMap { it.args.values } + spec.mutations.flatMap { it.args.values })
      .mapNotNullTo(HashSet()) { it.state }

    val queries = spec.queries.map {
      UiLiveQueryPlan(it.name, UiLiveSource.of(it.tool), it.refresh, UiLiveSkeleton.limit(it.args))
    }
    val queryNames = queries.map { it.name }.toSet()

    val bindings = tree.nodes
      .filter { !it.live.isNullOrEmpty() }
      .associate { it.id to (it.live ?: emptyMap()) }

    // A binding must point at a declared query and name a field.
    if (bindings.values.any { live -> live.values.any { !queryNames.contains(it.query) || it.field.isEmpty() } }) {
      return invalid()
    }
    // Every run target must name a declared query or mutation.
    if (!names.containsAll(runs)) return invalid()

    return UiLiveVerdict(UiLiveProgram(queries, mutations, bindings, reads), null)
  }

  private fun invalid(): UiLiveVerdict = UiLiveVerdict(null, FallbackReason.TreeInvalid)
}
