/*
 * Supplies the display data for onboarding transfer sources: a title, a leading row visual and a
 * web address for each one. The two named sources get fixed values. An Unknown source falls back
 * to its raw value, or to null for its address.
 */
package life.lifeos.feature.onboarding

import life.lifeos.core.contracts.OnboardingTransferSource
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.GlyphTileVisual
import life.lifeos.core.designsystem.ProviderLogo
import life.lifeos.core.designsystem.ProviderLogoTile
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.providerAvatar

/**
 * Unknown is left out of this list, so it holds only the two named sources.
 */
val TRANSFER_SOURCES: List<OnboardingTransferSource> =
    listOf(OnboardingTransferSource.Chatgpt, OnboardingTransferSource.Claude)

val OnboardingTransferSource.title: String
    get() = when (this) {
        OnboardingTransferSource.Chatgpt -> "ChatGPT"
        OnboardingTransferSource.Claude -> "Claude"
        is OnboardingTransferSource.Unknown -> raw
    }

/**
 * Named sources show a provider logo tile. Unknown shows initials built from its title, which is
 * its raw value.
 */
val OnboardingTransferSource.leading: RowLeading
    get() = when (this) {
        OnboardingTransferSource.Chatgpt -> logoLeading(ProviderLogo.Chatgpt)
        OnboardingTransferSource.Claude -> logoLeading(ProviderLogo.Claude)
        is OnboardingTransferSource.Unknown -> RowLeading.Avatar(
            AvatarContent.Initials(title, raw),
        )
    }

/**
 * Both named sources share the same providerAvatar tile visual and differ only in the logo passed
 * in.
 */
private fun logoLeading(logo: ProviderLogo): RowLeading = RowLeading.Custom {
    ProviderLogoTile(logo, GlyphTileVisual.providerAvatar)
}

/** Web address of the source, or `null` for `Unknown`. */
val OnboardingTransferSource.address: String?
    get() = when (this) {
        OnboardingTransferSource.Chatgpt -> "https://chatgpt.com/"
        OnboardingTransferSource.Claude -> "https://claude.ai/new"
        is OnboardingTransferSource.Unknown -> null
    }
