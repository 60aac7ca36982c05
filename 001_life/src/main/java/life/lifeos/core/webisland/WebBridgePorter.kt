package life.lifeos.core.webisland

/** A bridge-csatornák natív megvalósítása. */
interface WebBridgePorter {
    /** Egy helyfix lekérése. */
    suspend fun geo(): WebBridgeOutcome

    /**
     * Kép készítése vagy kiválasztása.
     *
     * @param gallery igaz esetén galériából választ.
     */
    suspend fun camera(gallery: Boolean): WebBridgeOutcome

    /**
     * Push-feliratkozás vagy leiratkozás.
     *
     * @param subscribe igaz esetén feliratkozik.
     */
    suspend fun push(subscribe: Boolean): WebBridgeOutcome
}
