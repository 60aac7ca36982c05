package life.lifeos.core.maps

/**
 * Why a snapshot could not be produced. Thrown by [MapSnapshots.snapshot].
 * [reason] is the plain-language explanation.
 */
public class MapSnapshotFailure(public val reason: String) : Exception(reason)
