/*
 * Shows a saved image and lets the user send it on. onCreate reads the file path from the
 * launching intent, loads it into the preview, adds an optional banner and fills a horizontal
 * strip with one view per stored ad item. Every button goes to onClick, which either leaves the
 * screen through the shared exit path or builds an ACTION_SEND intent that carries the image as a
 * file Uri. Three buttons pin that intent to one app package and one wraps it in a system chooser;
 * if starting the activity throws, a long toast reports the failure.
 */
package com.briledor.freetech.tajmahalphoto.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briledor.freetech.tajmahalphoto.R;
import com.briledor.freetech.tajmahalphoto.adapter.AppAdsAdapter;
import com.briledor.freetech.tajmahalphoto.ads.AdDatabase;
import com.briledor.freetech.tajmahalphoto.ads.AdManager;
import com.briledor.freetech.tajmahalphoto.app.AppUtils;
import com.briledor.freetech.tajmahalphoto.model.AdItem;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * Share screen for one saved image: it previews the image, offers fixed share targets and lists
 * the promoted apps as a strip.
 */
public class SavedActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Container inside the horizontal scroll strip; populateAds appends the ad item views to it.
     */
    private LinearLayout adsLayout;
    /**
     * Source of the ad list; it is created in onCreate before populateAds reads from it.
     */
    private AdDatabase adDatabase;
    /**
     * Set once in onCreate; the preview and every share case build a file Uri from this path.
     */
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_share);
        this.adDatabase = new AdDatabase(this);
        this.adsLayout = (LinearLayout) findViewById(R.id.ll_ads);
        // The "path" extra must be present, because a null path makes new File throw
        // NullPointerException at the preview load below and the screen cannot open.
        this.imagePath = getIntent().getStringExtra("path");
        findViewById(R.id.iv_facebook).setOnClickListener(this);
        findViewById(R.id.iv_instagram).setOnClickListener(this);
        findViewById(R.id.iv_whatsapp).setOnClickListener(this);
        findViewById(R.id.iv_share).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.text_share_photo);
        // INVISIBLE rather than GONE keeps the unused button's space in the title bar layout.
        findViewById(R.id.tv_next).setVisibility(View.INVISIBLE);
        final ImageView imageView = (ImageView) findViewById(R.id.iv_preview);
        // Picasso decodes the file off the main thread and sets the result on the preview when it
        // is ready.
        Picasso.get().load(Uri.fromFile(new File(this.imagePath))).into(imageView);
        LinearLayout llBanner = (LinearLayout) findViewById(R.id.ll_banner);
        // The ad manager may return null; the banner slot then stays empty.
        View mrecView = new AdManager(this, null).getBannerView("type", 1);
        if (mrecView != null) {
            llBanner.addView(mrecView);
        }
        populateAds();
    }

    /**
     * Builds one view per promoted app straight from the adapter with no recycling, so every
     * item is inflated at once; an empty list adds nothing.
     */
    private void populateAds() {
        List<AdItem> list = this.adDatabase.getAllAds();
        HorizontalScrollView hsParent = (HorizontalScrollView) findViewById(R.id.hsParent);
        AppAdsAdapter appAdsAdapter = new AppAdsAdapter(this, list);

        for (int i = 0; i < list.size(); i++) {
            View item = appAdsAdapter.getView(i, null, hsParent);
            // Each view is tagged with its index in list, which is the same position passed to
            // getView.
            item.setTag(i);
            this.adsLayout.addView(item);
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key and the iv_back button both leave through exitWithTransition, so
        // they end the same way.
        exitWithTransition();
    }

    private void exitWithTransition() {
        finish();
        AppUtils.playTransition(this, 2);
    }
    @Override
    public void onClick(View v) {
        // Set only in the catch blocks. Successful starts and the default case return early, so
        // every path that reaches the toast has assigned a message.
        String message ;
        switch (v.getId()) {
            case R.id.iv_back:
                exitWithTransition();
                return;
            case R.id.iv_whatsapp:
                try {
                    // startActivity throws ActivityNotFoundException when nothing in the named
                    // package accepts an image send; the catch turns that into the toast.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    Uri uri = Uri.fromFile(new File(this.imagePath));
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.setPackage("com.whatsapp");
                    startActivity(intent);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    message = "Whatsapp not found";
                }
                break;
            case R.id.iv_facebook:
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    Uri uri = Uri.fromFile(new File(this.imagePath));
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.setPackage("com.facebook.katana");
                    startActivity(intent);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    message = "Facebook app not found";
                }
                break;
            case R.id.iv_instagram:
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    Uri uri = Uri.fromFile(new File(this.imagePath));
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.setPackage("com.instagram.android");
                    startActivity(intent);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    message= "Instagram app not found";
                }
                break;
            case R.id.iv_share:
                try {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    Uri uri = Uri.fromFile(new File(this.imagePath));
                    share.setType("image/*");
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(share, "Share with"));
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    message= "Instagram app not found";
                }
                break;
            default:
                return;
        }
        Toast.makeText(this,message, Toast.LENGTH_LONG).show();
    }


}
