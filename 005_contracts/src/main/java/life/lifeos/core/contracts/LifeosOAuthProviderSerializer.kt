/*
 * Builds the serializer from of and raw under the name LifeosOAuthProvider.
 */
package life.lifeos.core.contracts

object LifeosOAuthProviderSerializer :
    OpenEnumSerializer<LifeosOAuthProvider>(
        "LifeosOAuthProvider",
        LifeosOAuthProvider::of,
        { it.raw },
    )
