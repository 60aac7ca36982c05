package life.lifeos.feature.conversation.materials

/** UI state for materials browsing. */
data class MaterialSelection(
    val filter: MaterialsFilter = MaterialsFilter.All,
    val query: String = "",
)
