/*
 * Pairs a chat source with its state; captions look sources up by its id.
 */
package life.lifeos.core.featurekit.sources

data class ShownSource(
    val source: ChatSource,
    val state: ChatSourceState,
) {
    val id: String get() = source.id
    /**
     * True only when availability is exactly Available.
     */
    val available: Boolean get() = state.availability == SourceAvailability.Available
}
