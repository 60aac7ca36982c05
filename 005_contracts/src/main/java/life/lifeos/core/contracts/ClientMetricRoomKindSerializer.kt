/*
 * Serializes ClientMetricRoomKind via OpenEnumSerializer, decoding with of and encoding with raw.
 */
package life.lifeos.core.contracts

public object ClientMetricRoomKindSerializer :
    OpenEnumSerializer<ClientMetricRoomKind>("ClientMetricRoomKind", ClientMetricRoomKind::of, { it.raw })
