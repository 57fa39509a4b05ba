/*
 * Start screen that asks for camera and storage permissions, then builds the menu, fetches ad
 * settings from a server and fills the banner slots. The gallery, camera and saved-images buttons
 * only store pendingAction and ask AdManager for the "menu" slot, and onAdFinished starts the
 * chosen flow. A photo from the camera or the gallery comes back through onActivityResult, is sent
 * to the cropper with a fixed aspect ratio, and the cropped result opens FramePickerActivity.
 * Settings go into Prefs, either as defaults written here or through the broadcast that
 * ServerResponseReceiver gets once the request answers.
 */
package com.briledor.freetech.tajmahalphoto.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.briledor.freetech.tajmahalphoto.R;
import com.briledor.freetech.tajmahalphoto.ads.AdDatabase;
import com.briledor.freetech.tajmahalphoto.ads.AdManager;
import com.briledor.freetech.tajmahalphoto.ads.Prefs;
import com.briledor.freetech.tajmahalphoto.ads.ServerResponseReceiver;
import com.briledor.freetech.tajmahalphoto.app.AppUtils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;

import org.json.JSONObject;

/**
 * Menu buttons store a pending action and wait for onAdFinished; the screen is only built once all
 * three permissions are granted.
 */
public class MainMenuActivity extends AppCompatActivity implements View.OnClickListener, AdManager.AdCallback {
    private ServerResponseReceiver responseReceiver;
    String settingsAction;
    Prefs prefs;
    /**
     * Request code for the three-permission request; onRequestPermissionsResult ignores results
     * carrying any other code.
     */
    private int PERMISSION_REQUEST_CODE = 23;
    // 1: camera, 2: gallery, 3: saved images
    private int pendingAction = 0;
    private AdManager adManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs=new Prefs(this);

        // An empty "type" means no settings have been stored yet. This seeds the values that
        // AdManager reads by key, and the keys match the slot names that the activities pass to
        // showAdIfDue ("menu", "frame", "share", "exit").
        if(prefs.getString("type").equalsIgnoreCase("")){
            prefs.putString("type","F");
            prefs.putInt("menu",2);
            prefs.putInt("frame",2);
            prefs.putInt("tools",15);
            prefs.putInt("save",1);
            prefs.putInt("share",2);
            prefs.putInt("exit",2);
            prefs.putInt("notification",180);
            prefs.putInt("cross_notification",120);
        }
        // If either banner setting is missing, appCode is reset to 0; this value is later sent
        // with the settings request.
        if(prefs.getString("fb_banner").equalsIgnoreCase("")
                || prefs.getString("mob_banner").equalsIgnoreCase("")){
                prefs.putInt("appCode",0);
        }

        // Runtime permissions exist only from API 23; on older versions they are granted at
        // install time, so the screen is built right away.
        if (Build.VERSION.SDK_INT >= 23) {
            int result = checkSelfPermission(Manifest.permission.CAMERA);
            int result1 = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int result2 = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // All three permissions must already be granted for the screen to be built now;
            // otherwise setupScreen waits for onRequestPermissionsResult.
            if (result == PackageManager.PERMISSION_GRANTED
                    && result1 == PackageManager.PERMISSION_GRANTED
                    && result2 == PackageManager.PERMISSION_GRANTED) {
                setupScreen();

            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
            }
        } else {
            setupScreen();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // The three results come back in request order; any denial, or an interrupted request
            // with no results, closes the app after a message.
            if (grantResults.length == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                setupScreen();
            } else {
                Toast.makeText(this, "Please grant permission to use this app.", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Runs only after permissions are settled. The AdManager is created here, so onClick and
     * onAdFinished rely on this having run.
     */
    private void setupScreen() {
        AdDatabase adDatabase=new AdDatabase(this);
        // With no ads stored in the database, appCode also goes back to 0 before it is sent.
        if(adDatabase.countAds()<=0) {
            prefs.putInt("appCode", 0);
        }

        // The broadcast action includes the package name, so the receiver registered below only
        // matches this app's own settings broadcast.
        settingsAction = getPackageName() + ".settings.broadcast";

        adManager=new AdManager(this,this);

        setContentView(R.layout.layout_main_menu);
        AppCompatImageView ivGallery = (AppCompatImageView) findViewById(R.id.iv_gallery);
        ivGallery.setOnClickListener(this);
        AppCompatImageView ivCamera = (AppCompatImageView) findViewById(R.id.iv_camera);
        ivCamera.setOnClickListener(this);
        AppCompatImageView ivMyGalley = (AppCompatImageView) findViewById(R.id.iv_my_galley);
        ivMyGalley.setOnClickListener(this);
        findViewById(R.id.iv_more_apps).setOnClickListener(this);
        findViewById(R.id.iv_share_app).setOnClickListener(this);
        findViewById(R.id.iv_rate_app).setOnClickListener(this);

        ivGallery.setImageDrawable(createButtonDrawable(R.drawable.gallery_icon, R.drawable.gallery_pressed_icon));
        ivCamera.setImageDrawable(createButtonDrawable(R.drawable.camera_icon, R.drawable.camera_pressed_icon));
        ivMyGalley.setImageDrawable(createButtonDrawable(R.drawable.storage_icon, R.drawable.storage_icon));

        responseReceiver = new ServerResponseReceiver();
        IntentFilter intentFilter = new IntentFilter(settingsAction);
        // The receiver is registered before the request is queued, so a response broadcast cannot
        // arrive before anyone is listening; onDestroy unregisters it.
        registerReceiver(responseReceiver, intentFilter);
        try {
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("package",getPackageName());
        jsonObject.put("appVersion", "1.0.7");
        jsonObject.put("appCode",String.valueOf(prefs.getInt("appCode")));
        Log.e("TESY","Params : "+jsonObject.toString());
        // Fetches the ad settings and hands the response to the receiver
        Volley.newRequestQueue(this)
                .add(new JsonObjectRequest(Request.Method.POST, "http://settings.example/apps/api/363636.php", jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Intent responseIntent = new Intent(settingsAction);
                        responseIntent.putExtra("response", response.toString());
                        sendBroadcast(responseIntent);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        prefs.putString("type", "F");
                        prefs.putInt("menu", 2);
                        prefs.putInt("frame", 2);
                        prefs.putInt("tools", 20);
                        prefs.putInt("save", 1);
                   }
                }));
        } catch (Exception e) {
                if(prefs.getString("type").equalsIgnoreCase("")){
                    prefs.putString("type","F");
                    prefs.putInt("menu",2);
                    prefs.putInt("frame",2);
                    prefs.putInt("tools",15);
                    prefs.putInt("save",1);
                    prefs.putInt("share",2);
                    prefs.putInt("exit",2);
                    prefs.putInt("notification",180);
                    prefs.putInt("cross_notification",120);
                }
        }

        LinearLayout llBanner = (LinearLayout) findViewById(R.id.llBannerLarge);
        LinearLayout llBannerSmall = (LinearLayout) findViewById(R.id.ll_banner);

        // Slot 1 goes to the large container and slot 2 to the small one; a null view leaves its
        // container empty.
        View banner=adManager.getBannerView("type",1);
        if(banner!=null)
        llBanner.addView(banner);

        banner=adManager.getBannerView("type",2);
        if(banner!=null)
            llBannerSmall.addView(banner);

    }

    /**
     * StateListDrawable uses the first state set that matches, so the empty set must be added last
     * as the fallback. Pressed and focused both show the pressed image.
     */
    private Drawable createButtonDrawable(int idNormal, int idPressed) {
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(idPressed));
        bg.addState(new int[]{android.R.attr.state_focused}, getResources().getDrawable(idPressed));
        bg.addState(new int[]{}, getResources().getDrawable(idNormal));
        return bg;
    }

    @Override
    protected void onDestroy() {
        try {
            // If permissions were denied, setupScreen never ran and nothing was registered; the
            // catch absorbs the resulting failure.
            unregisterReceiver(responseReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2 is the gallery picker, whose data string is the chosen image; request 1 is the
        // camera, whose photo is read from photo.jpg in external storage.
        if (resultCode == RESULT_OK) {
            Uri source = null;
            if (requestCode == 2) {
                source = Uri.parse(data.getDataString());
            } else if (requestCode == 1) {
                source = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath(), "photo.jpg"));
            } else {
                // The cropper's result has its own request code; the cropped uri goes to
                // FramePickerActivity, and any other code returns without cropping.
                if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                    Uri picUri = CropImage.getActivityResult(data).getUri();
                    Intent intent = new Intent(this, FramePickerActivity.class);
                    intent.putExtra("uri", picUri);
                    intent.putExtra("realPath", true);
                    startActivity(intent);
                    AppUtils.playTransition(MainMenuActivity.this, 1);
                }
                return;
            }
            // Reached only for requests 1 and 2: the source image is opened in the crop screen,
            // whose result comes back to this method.
            CropImage.activity(source)
                    .setGuidelines(CropImageView.Guidelines.ON_TOUCH)
                    .setFixAspectRatio(true)
                    .start(MainMenuActivity.this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not close the app directly; it replaces this screen with ExitActivity, which
        // decides whether to return here or quit.
        startActivity(new Intent(MainMenuActivity.this, ExitActivity.class));
        AppUtils.playTransition(MainMenuActivity.this, 1);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_gallery:
                pendingAction = 2;
                adManager.showAdIfDue("type","menu");
                break;
            case R.id.iv_camera:
                pendingAction = 1;
                adManager.showAdIfDue("type","menu");
                break;
            case R.id.iv_my_galley:
                pendingAction = 3;
                adManager.showAdIfDue("type","menu");
                break;
            case R.id.iv_more_apps:
                // The market scheme opens the store app; if nothing can handle it, startActivity
                // throws and the web search page is opened instead.
                try {
                    Intent intent;
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://search?q=pub:Sample+Studio"));
                    startActivity(intent);
                    AppUtils.playTransition(MainMenuActivity.this, 1);
                } catch (Exception e) {
                    Intent intent;
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:Sample+Studio"));
                    startActivity(intent);
                }
                break;
            case R.id.iv_share_app:
                try {
                    String text = "Create beautiful frames \nhttps://play.google.com/store/apps/details?id=" + getPackageName();
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                    startActivity(Intent.createChooser(shareIntent, "Share with"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Instagram app not found", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_rate_app:
                Intent appRateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(appRateIntent);
                AppUtils.playTransition(MainMenuActivity.this, 1);
                break;
        }
    }


    @Override
    public void onAdFinished() {
        if (pendingAction == 1) {
            // Installs a VM policy built with no checks, replacing the current one, before the
            // output uri is handed to the camera app.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String mImagePath = getString(R.string.temp_file_path);
            Uri photoURI = Uri.parse(mImagePath);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            // Request code 1 sends the camera result to onActivityResult, which reads photo.jpg.
            startActivityForResult(intent, 1);
        } else if (pendingAction == 2) {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, 2);
        } else if (pendingAction == 3) {
            Intent intent = new Intent(MainMenuActivity.this, MyGalleryActivity.class);
            startActivity(intent);
            AppUtils.playTransition(MainMenuActivity.this, 1);
        }
        // Clearing the action means a later ad callback that no menu button started does nothing.
        pendingAction=0;
    }
}
