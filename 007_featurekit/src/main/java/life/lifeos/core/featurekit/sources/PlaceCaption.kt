package life.lifeos.core.featurekit.sources

/**
 * The caption for one place. See [PlaceCaptions.of].
 *
 * [dots] and [index] describe the place's position on its shelf.
 */
data class PlaceCaption(
    val place: ChatPlace,
    val label: SourceLabel?,
    val dots: Int,
    val index: Int,
)
