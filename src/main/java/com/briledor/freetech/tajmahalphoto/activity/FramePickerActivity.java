/*
 * Shows a large preview of one frame image from the app's assets and a strip of thumbnails for
 * every file under assets/frames. Tapping a thumbnail swaps the preview and records its file name.
 * ThumbnailLoader builds the strip, giving each view its array index as id so onClick can map a
 * tap back to frames. The next button only sets step 14 and asks AdManager for the "frame" slot.
 * onAdFinished then either returns the name as a result in pick mode or opens SecondEditorActivity
 * with the name and the incoming photo uri.
 */
package com.briledor.freetech.tajmahalphoto.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briledor.freetech.tajmahalphoto.R;
import com.briledor.freetech.tajmahalphoto.ads.AdManager;
import com.briledor.freetech.tajmahalphoto.app.AppUtils;
import com.squareup.picasso.Picasso;

import java.io.IOException;

/**
 * Pressing next stores step 14 and waits for onAdFinished; pick mode returns the chosen frame name
 * as a result instead of opening the editor.
 */
public class FramePickerActivity extends AppCompatActivity implements View.OnClickListener, AdManager.AdCallback {

    /**
     * Asset file names in the same order as the thumbnail views, so a thumbnail's id is its index
     * here.
     */
    String[] frames;
    private String frameName;
    private ImageView frameView;
    private Uri uri;
    private boolean pickMode = false;
    // 14: "next" was pressed
    private int step = 0;
    private AdManager adManager;

    private LinearLayout frameList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_frame_picker);

        adManager=new AdManager(this,this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_next).setOnClickListener(this);

        try {
            frames = getAssets().list("frames");
            uri = getIntent().getParcelableExtra("uri");
            // Pick mode is on only when a MODE extra equals pick in any letter case; it relabels
            // the next button and changes what onAdFinished does.
            if (getIntent().hasExtra("MODE")) {
                if (getIntent().getStringExtra("MODE").equalsIgnoreCase("pick")) {
                    ((TextView) findViewById(R.id.tv_next)).setText("Select");
                    pickMode = true;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        frameView = (ImageView) findViewById(R.id.imgFrame);
        frameList = (LinearLayout) findViewById(R.id.ll_frame_list);

        // The first frame is previewed and preselected, so pressing next without tapping a
        // thumbnail still sends a name.
        frameName = "frame_1.jpg";
        Picasso.get()
                .load(Uri.parse("file:///android_asset/frames/" + frameName))
                .into(frameView);

        new ThumbnailLoader().execute();

        LinearLayout llBannerSmall = (LinearLayout) findViewById(R.id.ll_banner);
        View banner=adManager.getBannerView("type",2);
        if(banner!=null)
            llBannerSmall.addView(banner);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next:
                step = 14;
                adManager.showAdIfDue("type","frame");
                break;
            case R.id.iv_back:
                finish();
                break;
            default:
                // Any other click comes from a thumbnail: its tag holds the file name kept for
                // onAdFinished, and its id indexes frames for the preview.
                if (v instanceof ImageView) {
                    frameName = (String) v.getTag();
                    Picasso.get()
                            .load(Uri.parse("file:///android_asset/frames/" + frames[v.getId()]))
                            .into(frameView);
                }
        }
    }

    @Override
    public void onAdFinished() {
        if (step == 14) {
            // Pick mode hands the name back to the caller and closes; otherwise this screen is not
            // finished, so backing out of the editor returns here.
            if (pickMode) {
                Intent intent = new Intent();
                intent.putExtra("frameName", frameName);
                setResult(RESULT_OK, intent);
                finish();
                AppUtils.playTransition(FramePickerActivity.this, 2);
            } else {
                Intent intent = new Intent(this, SecondEditorActivity.class);
                intent.putExtra("master_frame", frameName);
                intent.putExtra("uri", uri);
                startActivity(intent);
                AppUtils.playTransition(FramePickerActivity.this, 1);
            }
        }
    }

    /**
     * Creates one center-cropped thumbnail view per frame name on the UI thread in onPreExecute,
     * then queues a Picasso load into each; it returns no result.
     */
    @SuppressLint("StaticFieldLeak")
    final class ThumbnailLoader extends AsyncTask {

        /**
         * All thumbnails share one square LayoutParams sized by _100sdp, and its margins are set
         * before the first view receives it.
         */
        private LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen._100sdp),
                (int) getResources().getDimension(R.dimen._100sdp));
        int size = (int) getResources().getDimension(R.dimen._100sdp);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            layoutParams.setMargins(10, 0, 10, 10);
            for (int i = 0; i < frames.length; i++) {
                final ImageView imageView = new ImageView(FramePickerActivity.this);
                imageView.setId(i);
                imageView.setTag(frames[i]);
                imageView.setLayoutParams(layoutParams);
                frameList.addView(imageView);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setOnClickListener(FramePickerActivity.this);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {

            // Picasso's into must be called on the main thread, so each load is posted back with
            // runOnUiThread; this background thread only does the posting, and child i pairs with
            // frames[i] because the views were added in that order.
            for (int i = 0; i < frames.length; i++) {
                final int index = i;
                final ImageView childAt = (ImageView) frameList.getChildAt(i);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Picasso.get()
                                .load(Uri.parse("file:///android_asset/frames/" + frames[index]))
                                .resize(size, size)
                                .into(childAt);
                    }
                });
            }
            return null;
        }
    }
}
