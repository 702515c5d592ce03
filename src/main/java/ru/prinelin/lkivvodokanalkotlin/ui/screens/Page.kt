package ru.prinelin.lkivvodokanalkotlin.ui.screens

/**
 * One page, pairing an image URI with its text.
 */
private data class Page(
    val imageUri: String,
    val text: String,
)
