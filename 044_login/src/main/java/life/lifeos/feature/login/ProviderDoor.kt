package life.lifeos.feature.login

import life.lifeos.core.contracts.OAuthProvider
import life.lifeos.core.designsystem.ProviderMarkKind
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * The identity providers the sign-in screen offers, presentation only: each
 * entry pairs an [OAuthProvider] with its label key, test id and brand mark.
 * Apple is declared first. `testId` namespaces by the provider, not the index.
 */
internal enum class ProviderDoor(
    val provider: OAuthProvider,
    val titleKey: StringKey,
    val testId: String,
    val mark: ProviderMarkKind,
) {
    /**
     * Declaration order fixes each entry's ordinal and its place in entries, so moving Google
     * above Apple reorders anything that iterates them.
     */
    Apple(OAuthProvider.Apple, StringKeys.authOauthApple, "login-provider-apple", ProviderMarkKind.Apple),
    Google(OAuthProvider.Google, StringKeys.authOauthGoogle, "login-provider-google", ProviderMarkKind.Google),
}
