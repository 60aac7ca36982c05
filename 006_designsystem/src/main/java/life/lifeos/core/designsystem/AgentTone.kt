/*
 * Maps agents to tile colour tones, each tied to its artwork, and picks a tone by hashing the
 * agent id.
 */
package life.lifeos.core.designsystem

import java.security.MessageDigest

/**
 * Agent 牌面底色：[of] 按 agentId 的稳定哈希在前 5 色中选取，Lifeos 不参与哈希选取。
 */
enum class AgentTone(internal val art: TileArt) {
    Sky(TileArt.AgentSky),
    Sand(TileArt.AgentSand),
    Rose(TileArt.AgentRose),
    Mint(TileArt.AgentMint),
    Gray(TileArt.AgentGray),
    Lifeos(TileArt.AgentLifeos),
    ;

    companion object {
        /**
         * Lifeos is not in this pool, so of never returns it.
         */
        private val pool = listOf(Sky, Sand, Rose, Mint, Gray)

        /**
         * 稳定哈希：SHA-256 取前 4 字节，按大端拼成无符号 32 位数，再对色池大小取模得到索引。
         * 同一 agentId 恒得同一色。
         */
        fun of(agentId: String): AgentTone {
            val digest = MessageDigest.getInstance("SHA-256").digest(agentId.encodeToByteArray())
            // Masking with 0xFF keeps bytes unsigned. For example, head bytes 80 00 00 01 give
            // 2147483649 instead of a negative number.
            val v = digest.take(HEAD_BYTES).fold(0L) { acc, b -> (acc shl 8) or (b.toLong() and BYTE_MASK) }
            // v is in 0 until 2^32, so the index falls in 0..4. For example, 2147483649 % 5 = 4
            // selects Gray.
            return pool[(v % pool.size).toInt()]
        }

        private const val HEAD_BYTES = 4
        private const val BYTE_MASK = 0xFFL
    }
}
