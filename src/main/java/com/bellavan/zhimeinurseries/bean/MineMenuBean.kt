package com.bellavan.zhimeinurseries.bean

/**
 * One tile of the mine menu: background drawable, icon drawable and name.
 */
data class MineMenuBean(
    val logoBgRes: Int,
    val logoRes: Int,
    val name: String
)
