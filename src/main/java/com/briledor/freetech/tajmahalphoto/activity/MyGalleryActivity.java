/*
 * Shows the files in the app's save directory on external storage in a grid. Tapping an image
 * stores its position and asks AdManager for the "share" slot. onAdFinished then opens
 * SavedActivity with that file's absolute path. The back button and the back key both close the
 * screen with transition 3.
 */
package com.briledor.freetech.tajmahalphoto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.briledor.freetech.tajmahalphoto.R;
import com.briledor.freetech.tajmahalphoto.ads.AdManager;
import com.briledor.freetech.tajmahalphoto.adapter.SavedImagesAdapter;
import com.briledor.freetech.tajmahalphoto.app.AppUtils;

import java.io.File;

public class MyGalleryActivity extends AppCompatActivity implements View.OnClickListener, AdManager.AdCallback {

    private File[] files;
    private AdManager adManager;
    // 17: an image was picked
    private int pendingAction = 0;
    private int selectedIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_my_gallery);

        adManager=new AdManager(this,this);
        findViewById(R.id.iv_back).setOnClickListener(this);

        File f = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.directory_name));
        // listFiles returns null when the directory is missing or cannot be read; an empty array
        // lets the adapter show zero items instead.
        files = f.listFiles();
        if (files == null)
            files = new File[0];
        GridView gridView = (GridView) findViewById(R.id.grid_images);
        gridView.setAdapter(new SavedImagesAdapter(this, files));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same files array the adapter was built from, so it maps
                // straight to a file in onAdFinished.
                selectedIndex = position;
                pendingAction = 17;
                adManager.showAdIfDue("type","share");
            }
        });

        LinearLayout llBannerSmall = (LinearLayout) findViewById(R.id.ll_banner);
        View banner=adManager.getBannerView("type",2);
        if(banner!=null)
            llBannerSmall.addView(banner);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finishWithAd();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finishWithAd();
    }

    private void finishWithAd() {
        finish();
        AppUtils.playTransition(MyGalleryActivity.this, 3);
    }

    @Override
    public void onAdFinished() {
        if (pendingAction == 17) {
            // A callback that arrives before any image was tapped leaves selectedIndex at -1 and
            // opens nothing.
            if (selectedIndex == -1) {
                return;
            }

            Intent intent = new Intent(MyGalleryActivity.this, SavedActivity.class);
            intent.putExtra("path", files[selectedIndex].getAbsolutePath());
            startActivity(intent);
            AppUtils.playTransition(MyGalleryActivity.this, 1);
        }

        pendingAction=0;
    }
}
