package life.lifeos.core.calls

/** Why an ask exists; [raw] is its wire value. */
enum class RelayTrigger(val raw: String) {
    /**
     * Constants may be renamed freely, but changing a raw string changes the wire value.
     */
    NotConnected("not_connected"),
    FailedBeforeConnect("failed_before_connect"),
    NotRestored("not_restored"),
    Peer("peer"),
}
