/*
 * Serializes ClientMetricName via OpenEnumSerializer, decoding with of and encoding with raw.
 */
package life.lifeos.core.contracts

public object ClientMetricNameSerializer :
    OpenEnumSerializer<ClientMetricName>("ClientMetricName", ClientMetricName::of, { it.raw })
