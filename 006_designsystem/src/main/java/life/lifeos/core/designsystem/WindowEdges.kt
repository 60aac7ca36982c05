package life.lifeos.core.designsystem

/**
 * Fenster-Geometrie für die Kanten-Zonen eines Nodes, reine Mathe ohne
 * Compose-State.
 *
 * - [zoneWidth] — Breite der Kanten-Zone am Node-Rand.
 * - [gestureLeft] — System-Gesture-Inset am linken Fensterrand.
 * - [gestureRight] — System-Gesture-Inset am rechten Fensterrand.
 * - [windowWidth] — Gesamtbreite des Fensters.
 */
data class WindowEdges(
    val zoneWidth: Float,
    val gestureLeft: Float,
    val gestureRight: Float,
    val windowWidth: Float,
) {
    /**
     * Liefert die Kanten-Zonen für einen Node.
     *
     * - `left`  = wie weit der Node links in den System-Gesture-Bereich
     *             hineinragt.
     * - `right` = wie weit der Node rechts in den System-Gesture-Bereich
     *             hineinragt.
     *
     * Werte sind ≥ 0.
     */
    fun zonesFor(nodeLeft: Float, nodeWidth: Float): EdgeZones = EdgeZones(
        width = zoneWidth,
        leftInset = (gestureLeft - nodeLeft).coerceAtLeast(0f),
        rightInset = (gestureRight - (windowWidth - nodeLeft - nodeWidth)).coerceAtLeast(0f),
    )
}
