/*
 * Pairs a Lottie animation asset path with the asset folder that holds its images.
 */
package com.cyvalia.common.view.loading

data class LottieData(
    val fileName: String,
    val imageAssetsFolder: String
)
