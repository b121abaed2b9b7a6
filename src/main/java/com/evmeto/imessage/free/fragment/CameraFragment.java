/*
 * Lets the user add a photo to a message, either taken with the camera app or picked from the
 * gallery, and reports its uri through the public listener field. For the camera, a FileProvider
 * uri for a new file in the app's files directory is made before launch and kept in photoUri until
 * the result returns. The gallery returns its own uri inside the result intent. Results that
 * arrive while listener is null are dropped.
 */
package com.evmeto.imessage.free.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evmeto.imessage.free.R;
import com.evmeto.imessage.free.util.MessageSender;

import java.io.File;

/**
 * Camera takes a photo through the camera app into a new file of the app's; Gallery picks an
 * image. Either result is handed to the listener as an image.
 */
public class CameraFragment extends Fragment implements View.OnClickListener {
    /**
     * The request codes tell onActivityResult which of the two launches a result belongs to.
     */
    private static final int REQUEST_CAMERA = 11;
    private static final int REQUEST_GALLERY = 12;

    public OnPhotoTakenListener listener;
    private Uri photoUri;

    public interface OnPhotoTakenListener {
        void onMediaSelected(Uri uri, boolean isImage);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        view.findViewById(R.id.btnCamera).setOnClickListener(this);
        view.findViewById(R.id.btnGallery).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnCamera) {
            // The timestamp in the name gives each photo its own file.
            File file = new File(getActivity().getFilesDir(), "photo_" + System.currentTimeMillis() + ".jpg");
            photoUri = FileProvider.getUriForFile(getActivity(), MessageSender.AUTHORITY, file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // The grant flags let the camera app write the picture into the app's FileProvider
            // uri.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CAMERA);
        } else {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or a missing listener ends here with nothing reported.
        if (resultCode != Activity.RESULT_OK || listener == null) {
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            // The camera result carries no uri of its own, so the one made at launch is used.
            listener.onMediaSelected(photoUri, true);
        } else if (requestCode == REQUEST_GALLERY && data != null) {
            listener.onMediaSelected(data.getData(), true);
        }
    }
}
