// Stand-in for PictureSelector v2's PictureSelectionModel: the picker's options and how to start it.
// Crop, compress, camera and styling options belong to the library's own gallery screens; the
// system picker used here has no counterpart, so they are accepted and have no effect.
package com.luck.picture.lib;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PictureSelectionModel {
    static ImageEngine imageEngine;

    private final PictureSelector selector;
    private final int chooseMode;
    private int selectionMode = PictureConfig.MULTIPLE;
    private int requestedOrientation = -1;

    PictureSelectionModel(PictureSelector selector, int chooseMode) {
        this.selector = selector;
        this.chooseMode = chooseMode;
    }

    public PictureSelectionModel imageEngine(ImageEngine engine) {
        imageEngine = engine;
        return this;
    }

    public PictureSelectionModel selectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    public PictureSelectionModel setRequestedOrientation(int requestedOrientation) {
        this.requestedOrientation = requestedOrientation;
        return this;
    }

    public PictureSelectionModel isWithVideoImage(boolean value) { return this; }
    public PictureSelectionModel isPreviewVideo(boolean value) { return this; }
    public PictureSelectionModel isPreviewImage(boolean value) { return this; }
    public PictureSelectionModel isGif(boolean value) { return this; }
    public PictureSelectionModel isUseCustomCamera(boolean value) { return this; }
    public PictureSelectionModel isWeChatStyle(boolean value) { return this; }
    public PictureSelectionModel isCamera(boolean value) { return this; }
    public PictureSelectionModel isCompress(boolean value) { return this; }
    public PictureSelectionModel isEnableCrop(boolean value) { return this; }
    public PictureSelectionModel enableCrop(boolean value) { return this; }
    public PictureSelectionModel isDragFrame(boolean value) { return this; }
    public PictureSelectionModel isNotPreviewDownload(boolean value) { return this; }
    public PictureSelectionModel scaleEnabled(boolean value) { return this; }
    public PictureSelectionModel rotateEnabled(boolean value) { return this; }
    public PictureSelectionModel freeStyleCropEnabled(boolean value) { return this; }
    public PictureSelectionModel showCropGrid(boolean value) { return this; }
    public PictureSelectionModel showCropFrame(boolean value) { return this; }
    public PictureSelectionModel circleDimmedLayer(boolean value) { return this; }
    public PictureSelectionModel setCircleStrokeWidth(int width) { return this; }
    public PictureSelectionModel cutOutQuality(int quality) { return this; }
    public PictureSelectionModel minimumCompressSize(int kb) { return this; }
    public PictureSelectionModel cropImageWideHigh(int width, int height) { return this; }
    public PictureSelectionModel withAspectRatio(int x, int y) { return this; }
    public PictureSelectionModel queryMaxFileSize(float megabytes) { return this; }
    public PictureSelectionModel videoMaxSecond(int seconds) { return this; }

    // Opens the system picker; the picked items come back to listener as LocalMedia copied to the cache.
    public void forResult(OnResultCallbackListener<LocalMedia> listener) {
        Activity activity = selector.activity;
        if (requestedOrientation != -1) activity.setRequestedOrientation(requestedOrientation);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE);
        // Only 1 (images) and 2 (videos) get their own MIME type, so 3, the library's audio mode,
        // falls to the image-and-video branch here and shows no audio.
        if (chooseMode == 1) {
            intent.setType("image/*");
        } else if (chooseMode == 2) {
            intent.setType("video/*");
        } else {
            intent.setType("*/*").putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        }
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, selectionMode == PictureConfig.MULTIPLE);
        ResultFragment fragment = new ResultFragment();
        fragment.listener = listener;
        activity.getFragmentManager().beginTransaction().add(fragment, "PictureSelector").commitNow();
        fragment.startActivityForResult(intent, PictureConfig.CHOOSE_REQUEST);
    }

    public void openExternalPreview(int position, List<LocalMedia> list) {
        Activity activity = selector.activity;
        Intent intent = new Intent(activity, PictureExternalPreviewActivity.class);
        intent.putParcelableArrayListExtra(PictureConfig.EXTRA_PREVIEW_SELECT_LIST, new ArrayList<>(list));
        intent.putExtra(PictureConfig.EXTRA_POSITION, position);
        activity.startActivity(intent);
    }

    public static class ResultFragment extends Fragment {
        OnResultCallbackListener<LocalMedia> listener;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (listener == null) return;
            List<Uri> uris = new ArrayList<>();
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (data.getClipData() != null) {
                    for (int i = 0; i < data.getClipData().getItemCount(); i++) uris.add(data.getClipData().getItemAt(i).getUri());
                } else if (data.getData() != null) {
                    uris.add(data.getData());
                }
            }
            if (uris.isEmpty()) {
                listener.onCancel();
                return;
            }
            List<LocalMedia> result = new ArrayList<>();
            for (Uri uri : uris) {
                LocalMedia media = toLocalMedia(uri);
                if (media != null) result.add(media);
            }
            listener.onResult(result);
        }

        private LocalMedia toLocalMedia(Uri uri) {
            ContentResolver resolver = getActivity().getContentResolver();
            File dir = new File(getActivity().getCacheDir(), "picture_selector");
            dir.mkdirs();
            File file = new File(dir, System.currentTimeMillis() + "_" + displayName(resolver, uri));
            try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            } catch (IOException e) {
                return null;
            }
            String mimeType = resolver.getType(uri);
            if (mimeType == null) mimeType = java.net.URLConnection.guessContentTypeFromName(file.getName());
            long duration = 0;
            int width = 0, height = 0;
            if (mimeType != null && mimeType.startsWith("video")) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(file.getAbsolutePath());
                    duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    width = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    height = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                } catch (RuntimeException ignored) {
                    // not a readable video: sizes stay 0
                } finally {
                    try {
                        retriever.release();
                    } catch (IOException ignored) {
                    }
                }
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                width = Math.max(options.outWidth, 0);
                height = Math.max(options.outHeight, 0);
            }
            return new LocalMedia(file.lastModified() + file.getName().hashCode(), file.getAbsolutePath(), mimeType, duration, width, height);
        }

        private static String displayName(ContentResolver resolver, Uri uri) {
            try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) return cursor.getString(0);
            } catch (RuntimeException ignored) {
                // providers without a name column
            }
            String last = uri.getLastPathSegment();
            return last == null ? "media" : last.replace('/', '_');
        }

        private static long parse(String value) {
            return value == null ? 0 : Long.parseLong(value);
        }
    }
}
