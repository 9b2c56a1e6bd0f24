package com.app.po20

/**
 * Item shown in the grid; pack is checked as a package name by hasDownloaded.
 */
data class GridModel(
    val title: String,
    val pack: String,
    val thumb: String,
    val time: Long
)
