package life.lifeos.feature.administration.support

/** The copy a load phase needs in order to render: a view [title], loading word, and test tags. */
internal data class PhaseCopy(
    val title: String,
    val loading: String,
    val ids: DetailTestIds,
)
