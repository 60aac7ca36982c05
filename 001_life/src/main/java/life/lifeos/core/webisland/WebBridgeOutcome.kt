package life.lifeos.core.webisland

/** Egy bridge-csatorna végeredménye. */
sealed interface WebBridgeOutcome {
    /**
     * KAMERA — a készült vagy kiválasztott fájl hivatkozása.
     *
     * @param file a fájl szöveges hivatkozása.
     * @param mimeType a fájl típusa, ha ismert.
     */
    data class FileLink(
        val file: String,
        val mimeType: String? = null,
    ) : WebBridgeOutcome

    /** PUSH — a feliratkozás állapota és (ha van) a token. */
    data class Push(
        val token: String?,
        val subscribed: Boolean,
    ) : WebBridgeOutcome

    /** Elutasítás — a [WebBridgeRefusalCode] egyik kódjával. */
    data class Refusal(val code: String) : WebBridgeOutcome

    /** GEO — egy helyfix koordinátái, opcionális pontossággal és időbélyeggel. */
    data class Geo(
        val latitude: Double,
        val longitude: Double,
        val accuracy: Double? = null,
        val timestamp: Long? = null,
    ) : WebBridgeOutcome
}
