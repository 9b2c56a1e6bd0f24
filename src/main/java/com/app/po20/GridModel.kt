package com.app.po20

/**
 * Item shown in the grid; pac is checked as a package name by hasDownloaded.
 */
data class GridModel(
    val title: String,
    val pac: String,
    val thumb: String,
    val time: Long
)
