// Part of the stand-in for EasyPhotos (not served by any registry here): an invisible androidx Fragment
// that starts the system picker, copies each picked item into the app's cache (so callers get a file
// path) and answers the SelectCallback, then removes itself.
package com.huantansheng.easyphotos.builder;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public final class PickerFragment extends Fragment {
    private static final int REQUEST_PICK = 0x5e1;

    private AlbumBuilder builder;
    private SelectCallback callback;
    private File cameraFile;
    private boolean started;

    static void launch(AlbumBuilder builder, SelectCallback callback) {
        PickerFragment fragment = new PickerFragment();
        fragment.builder = builder;
        fragment.callback = callback;
        FragmentActivity activity = builder.activity;
        activity.getSupportFragmentManager().beginTransaction()
                .add(fragment, "EasyPhotosPicker").commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (started || builder == null) {
            return;
        }
        started = true;
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.setType(builder.onlyVideo ? "video/*" : "image/*");
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, builder.count > 1);
        Intent chooser = Intent.createChooser(pick, null);
        Intent capture = builder.showCamera ? makeCaptureIntent() : null;
        if (capture != null) {
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{capture});
        }
        startActivityForResult(chooser, REQUEST_PICK);
    }

    /** A camera intent writing into a new file shared through the app's FileProvider, or null. */
    private Intent makeCaptureIntent() {
        if (builder.fileProviderAuthority == null) {
            return null;
        }
        try {
            File dir = requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dir == null) {
                dir = requireContext().getFilesDir();
            }
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            String action = builder.onlyVideo ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE;
            cameraFile = new File(dir, (builder.onlyVideo ? "VID_" : "IMG_") + System.currentTimeMillis()
                    + (builder.onlyVideo ? ".mp4" : ".jpg"));
            Uri output = FileProvider.getUriForFile(requireContext(), builder.fileProviderAuthority, cameraFile);
            Intent capture = new Intent(action);
            capture.putExtra(MediaStore.EXTRA_OUTPUT, output);
            capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return capture;
        } catch (IllegalArgumentException e) {
            // the authority is not a provider of this app, or the folder is not shared by it
            cameraFile = null;
            return null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        SelectCallback callback = this.callback;
        ArrayList<Photo> photos = new ArrayList<>();
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<Uri> uris = new ArrayList<>();
            if (data != null && data.getClipData() != null) {
                // The system picker takes no maximum, unlike the library's album, which stops the
                // choice at setCount. Extra picks are dropped here, keeping the first count items
                // (at least one).
                for (int i = 0; i < data.getClipData().getItemCount() && uris.size() < Math.max(1, builder.count); i++) {
                    uris.add(data.getClipData().getItemAt(i).getUri());
                }
            } else if (data != null && data.getData() != null) {
                uris.add(data.getData());
            }
            for (Uri uri : uris) {
                Photo photo = toPhoto(uri);
                if (photo != null) {
                    photos.add(photo);
                }
            }
            if (uris.isEmpty() && cameraFile != null && cameraFile.length() > 0) {
                photos.add(new Photo(cameraFile.getName(), Uri.fromFile(cameraFile), cameraFile.getAbsolutePath(),
                        builder.onlyVideo ? "video/mp4" : "image/jpeg", cameraFile.length()));
            }
        }
        if (cameraFile != null && photos.isEmpty() && cameraFile.exists() && cameraFile.length() == 0) {
            cameraFile.delete();
        }
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        if (callback == null) {
            return;
        }
        if (photos.isEmpty()) {
            callback.onCancel();
        } else {
            // isOriginal is always false here; the library passes whether the user ticked its
            // original-image option.
            callback.onResult(photos, false);
        }
    }

    private Photo toPhoto(Uri uri) {
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            File file = new File(uri.getPath());
            return new Photo(file.getName(), uri, file.getAbsolutePath(), null, file.length());
        }
        ContentResolver resolver = requireContext().getContentResolver();
        String type = resolver.getType(uri);
        String name = null;
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException ignored) {
            // the provider does not answer the query: a name is made below
        }
        if (name == null) {
            String extension = type != null ? MimeTypeMap.getSingleton().getExtensionFromMimeType(type) : null;
            name = "picked_" + System.currentTimeMillis() + (extension != null ? "." + extension : "");
        }
        File dir = new File(requireContext().getCacheDir(), "easyphotos");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File copy = new File(dir, System.currentTimeMillis() + "_" + name.replace('/', '_'));
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            copy.delete();
            return null;
        }
        // path names a copy in the app's cache, whereas the library's album reports the media
        // file's own path from the media store.
        return new Photo(name, uri, copy.getAbsolutePath(), type, copy.length());
    }
}
