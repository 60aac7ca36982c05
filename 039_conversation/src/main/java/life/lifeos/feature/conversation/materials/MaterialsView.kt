package life.lifeos.feature.conversation.materials

/**
 * One immutable snapshot of what the Materials surface shows: the state, the
 * current selection and the sections built from them.
 */
class MaterialsView(
    val state: MaterialsState,
    val selection: MaterialSelection,
    val sections: List<MaterialSection>,
    /** True when showing the Library rather than the Built list. */
    val library: Boolean,
) {
    /** Whole-library emptiness, distinct from a no-match filter result. */
    val blank: Boolean
        get() = library &&
            state.phase == MaterialsState.Phase.Ready &&
            sections.isEmpty() &&
            selection == MaterialSelection()
}
