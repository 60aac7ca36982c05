package life.lifeos.core.designsystem

/** The one policy for reaching the feed's newest entry.*/
object FeedJump {

    /** First visible index beyond which the feed jumps instead of sliding.*/
    const val JUMP_FROM = 8

    /** The index a distant feed lands on.*/
    const val LANDING = 4

    /** The index to land on when the newest entry is further up than
     *  is worth sliding. Null when an animated walk to the newest entry
     *  is the right motion.*/
    fun landing(firstIndex: Int): Int? = if (firstIndex > JUMP_FROM) LANDING else null
}
