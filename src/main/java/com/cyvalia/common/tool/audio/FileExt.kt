/*
 * Turns files and bitmaps into content URIs that other components can open. A File gets a
 * fixed-authority URI built only from its path. A Bitmap is first written as PNG under the app's
 * internal images folder. It is then shared through a FileProvider on API 24 and newer, or
 * inserted into the shared MediaStore images collection on older versions. Write or insert
 * failures are logged and return Uri.EMPTY instead of throwing.
 */
package com.cyvalia.common.tool.audio

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

private const val AUTHORITY = "com.example.android.uamp"

/**
 * Builds a content URI for this file's path under [AUTHORITY].
 */
fun File.asAlbumArtContentUri(): Uri {
    return Uri.Builder()
        .scheme(ContentResolver.SCHEME_CONTENT)
        .authority(AUTHORITY)
        .appendPath(path)
        .build()
}

/**
 * Writing fails, and Uri.EMPTY is returned, if the images folder under filesDir does not exist
 * yet, because only the file itself is created here.
 */
fun Bitmap.toUri(context: Context, fileName: String): Uri {
    val baos = ByteArrayOutputStream()
    // PNG is lossless, so the quality value of 100 has no effect on the output.
    this.compress(Bitmap.CompressFormat.PNG, 100, baos)
    val b = baos.toByteArray()
    val appDir = File(context.filesDir, "images/$fileName")
    try {
        FileOutputStream(appDir).use { fos ->
            fos.write(b)
            fos.flush()
        }
    } catch (e: Exception) {
        e.printStackTrace()
        return Uri.EMPTY
    }
    // This authority must match a FileProvider declared with it; for package a.b it is
    // "a.b.fileprovider".
    val authority: String = context.packageName + ".fileprovider"
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

        return FileProvider.getUriForFile(context, authority, appDir)
    } else {
        // Below API 24 the internal copy is still written, but the returned URI points to a new
        // MediaStore entry, and the bitmap is compressed again into that entry.
        try {


            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/MyApp")
            }
            val uri = context.contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values
            )

            // If insert returns null, the !! throws, and the catch below returns Uri.EMPTY.
            context.contentResolver.openOutputStream(uri!!).use { outStream ->
                this.compress(Bitmap.CompressFormat.PNG, 100, outStream)
            }
            return uri

        } catch (e: Exception) {
            e.printStackTrace()
            return Uri.EMPTY
        }
    }
}
