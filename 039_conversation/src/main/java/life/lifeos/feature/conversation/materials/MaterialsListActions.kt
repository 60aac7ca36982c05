package life.lifeos.feature.conversation.materials

/** User intents of the materials list, bundled together. */
class MaterialsListActions(
    val search: (String) -> Unit,
    val select: (MaterialsFilter) -> Unit,
    val retry: () -> Unit,
    val more: () -> Unit,
)
