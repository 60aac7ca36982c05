package life.lifeos.core.featurekit

import life.lifeos.core.contracts.CallMedia

/**
 * One call, as it reads in the timeline: the media, whether it was missed, the words, and how
 * long it lasted when it ran.
 */
class CallRecordFace(
    val media: CallMedia,
    val missed: Boolean,
    val title: String,
    val duration: String?,
)
