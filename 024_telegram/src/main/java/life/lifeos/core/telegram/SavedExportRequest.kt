package life.lifeos.core.telegram

/**
 * Входной набор элементов, по которому строится сага: [messageIds] и
 * [artifactIds].
 */
data class SavedExportRequest(
    val messageIds: List<String> = emptyList(),
    val artifactIds: List<String> = emptyList(),
) {
    /**
     * True only when both lists are empty; either list alone suffices.
     */
    fun isEmpty(): Boolean = messageIds.isEmpty() && artifactIds.isEmpty()
}
