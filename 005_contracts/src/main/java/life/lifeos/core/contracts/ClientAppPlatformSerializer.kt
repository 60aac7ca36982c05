/*
 * Builds the ClientAppPlatform serializer from the of lookup and each value's raw string.
 */
package life.lifeos.core.contracts

object ClientAppPlatformSerializer : OpenEnumSerializer<ClientAppPlatform>("ClientAppPlatform", ClientAppPlatform::of, { it.raw })
