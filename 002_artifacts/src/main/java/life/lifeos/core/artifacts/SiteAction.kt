package life.lifeos.core.artifacts

import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * Everything the site card can be asked to do, each with its icon, test tag and strings.
 */
enum class SiteAction(
  val icon: IconName,
  val testId: String,
  val titleKey: StringKey,
  val labelKey: StringKey,
) {
  /**
   * Publish uses the same string for title and label, as do Retry and Reload.
   */
  Publish(IconName.GLOBE, "conversation-site-publish",
    StringKeys.conversationSiteActionPublish, StringKeys.conversationSiteActionPublish),
  /**
   * Retry and Reload share the refresh icon; only their test tags tell them apart.
   */
  Retry(IconName.REFRESH, "site-publish-retry",
    StringKeys.conversationSiteDialogRetry, StringKeys.conversationSiteDialogRetry),
  CopyLink(IconName.COPY, "site-copy-link",
    StringKeys.nativeArtifactsSiteCopyLink, StringKeys.nativeArtifactsSiteCopyLinkLabel),
  /**
   * The title reuses the generic card share string; only the label is specific to sites.
   */
  ShareLink(IconName.SHARE, "site-share-link",
    StringKeys.conversationArtifactsCardShare, StringKeys.nativeArtifactsSiteShareLinkLabel),
  Withdraw(IconName.UNLINK, "site-withdraw",
    StringKeys.nativeArtifactsSiteWithdraw, StringKeys.nativeArtifactsSiteWithdrawLabel),
  Reload(IconName.REFRESH, "site-sites-reload",
    StringKeys.conversationSiteDialogRefresh, StringKeys.conversationSiteDialogRefresh),
  ;

  /** Copy has no chip glyph of its own — it shows the share glyph. */
  val chipIcon: IconName get() = if (this == CopyLink) IconName.SHARE else icon
}
