package life.lifeos.feature.roomlist.list

import life.lifeos.core.designsystem.BannerTone

/** One notice line: its text, test id and banner tone. */
public class NoticeText(
    public val text: String,
    public val testId: String,
    public val tone: BannerTone,
)
