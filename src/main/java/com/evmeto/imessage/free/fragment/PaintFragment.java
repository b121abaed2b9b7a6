/*
 * Hosts a MyPaint drawing view and reports its result through an OnPaintListener. The colour
 * buttons and the seek bar change the brush on the view; Done passes the current strokes and brush
 * size; Save renders the view to a bitmap, writes it as a PNG file and passes its file uri.
 * threadId is a public field the host sets before Save, since it becomes part of the file name.
 * Nothing is reported until setOnPaintListener has been called.
 */
package com.evmeto.imessage.free.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.evmeto.imessage.free.R;
import com.evmeto.imessage.free.custom.paint.MyPaint;
import com.evmeto.imessage.free.custom.paint.PaintStroke;
import com.evmeto.imessage.free.util.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A canvas to draw on with the finger, in one of four colours and a brush size from the seek bar.
 * Done hands the strokes and the size to the listener; Save writes the drawing to a PNG file of
 * the app's and hands its uri on.
 */
public class PaintFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    public long threadId;
    private OnPaintListener listener;
    private MyPaint paintView;

    public interface OnPaintListener {
        void onImageSaved(Uri uri);

        void onPaintResult(ArrayList<PaintStroke> arrPointPaint, int sizePaint);
    }

    public void setOnPaintListener(OnPaintListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_paint, container, false);
        paintView = (MyPaint) view.findViewById(R.id.paintView);
        // Touch has to be switched on for the finger to draw on the view.
        paintView.setTouchActive(true);
        SeekBar sizeBar = (SeekBar) view.findViewById(R.id.sbPaintSize);
        // The starting size follows the seek bar's initial progress; Math.max keeps it at least 1,
        // so progress 0 gives a size of 1.
        paintView.setBrushSize(Math.max(1, sizeBar.getProgress()));
        sizeBar.setOnSeekBarChangeListener(this);
        int[] ids = {R.id.btnPaintBlack, R.id.btnPaintRed, R.id.btnPaintGreen, R.id.btnPaintBlue,
                R.id.btnPaintDone, R.id.btnPaintSave};
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPaintBlack:
                paintView.setColor(Color.BLACK);
                break;
            case R.id.btnPaintRed:
                paintView.setColor(Color.RED);
                break;
            case R.id.btnPaintGreen:
                // A darker green than Color.GREEN, which is rgb(0, 255, 0).
                paintView.setColor(Color.rgb(0, 160, 0));
                break;
            case R.id.btnPaintBlue:
                paintView.setColor(Color.BLUE);
                break;
            case R.id.btnPaintDone:
                if (listener != null) {
                    // A new list holding the current strokes is passed, so the listener's list is
                    // separate from the view's own list.
                    listener.onPaintResult(new ArrayList<>(paintView.getStrokes()), paintView.getBrushSize());
                }
                break;
            case R.id.btnPaintSave:
                // The name combines threadId and the current time, so for example thread 7 gives
                // paint_7_ followed by the milliseconds and .png.
                File file = new File(getActivity().getFilesDir(), "paint_" + threadId + "_" + System.currentTimeMillis() + ".png");
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    // The quality argument has no effect for PNG, which is lossless.
                    BitmapUtils.capture(paintView).compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // On a write error the listener is not called.
                    break;
                }
                if (listener != null) {
                    listener.onImageSaved(Uri.fromFile(file));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Same lower bound as at creation: a seek bar at 0 draws with size 1.
        paintView.setBrushSize(Math.max(1, progress));
    }

    /**
     * Required by the seek-bar listener interface; only progress changes matter here.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
