package life.lifeos.core.callmedia

/**
 * The persistence seam for call devices: the remembered device id per
 * [CallDeviceKind].
 */
interface CallDeviceMemory {
    /**
     * Both read and write take a nullable id, so "no device" is representable per kind.
     */
    fun read(kind: CallDeviceKind): String?
    fun write(kind: CallDeviceKind, id: String?)
}
