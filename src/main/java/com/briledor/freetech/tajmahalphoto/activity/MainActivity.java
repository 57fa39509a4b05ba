/*
 * Runs the photo editor screen. It reads a photo and a frame asset name from the launching intent,
 * shows the photo in a FrameView under the frame image, and lets the user add stickers and quote
 * text, apply preset filters or brightness, swap the frame or the photo, and save the combined
 * layout as a PNG. Tool and save clicks do not act at once: onClick stores an action code in
 * pendingAction and asks AdManager to show an ad if one is due, then onAdFinished runs the stored
 * action and resets the code to 0. Filters and brightness start from sourceBitmap, write their
 * result to filteredBitmap and show it in currentView. showPanel keeps at most one of the sticker,
 * effect and brightness panels open.
 */
package com.briledor.freetech.tajmahalphoto.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.briledor.freetech.tajmahalphoto.R;
import com.briledor.freetech.tajmahalphoto.ads.AdManager;
import com.briledor.freetech.tajmahalphoto.adapter.EffectsAdapter;
import com.briledor.freetech.tajmahalphoto.app.AppUtils;
import com.briledor.freetech.tajmahalphoto.app.Application;
import com.briledor.freetech.tajmahalphoto.dialog.ExitDialog;
import com.briledor.freetech.tajmahalphoto.dialog.QuotesDialog;
import com.briledor.freetech.tajmahalphoto.model.StickerItem;
import com.briledor.freetech.tajmahalphoto.ui.FrameView;
import com.briledor.freetech.tajmahalphoto.ui.SelectableItem;
import com.squareup.picasso.Picasso;
import com.zomato.photofilters.SampleFilters;
import com.zomato.photofilters.geometry.Point;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.SubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.ToneCurveSubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.VignetteSubfilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the tool buttons and as the ad callback; the two paths meet
 * through pendingAction.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener,AdManager.AdCallback {

    /**
     * Hidden in onCreate and again by every showPanel call.
     */
    GridView gridView;
    StickerGridAdapter gridAdapter;
    /**
     * Frame overlay, loaded by Picasso from assets/frames/<frameName> in onCreate and after a
     * frame is picked.
     */
    private ImageView frameImage;
    private FrameLayout frameTag;
    /**
     * Receives a SelectableFrameSticker view for each sticker tap and each accepted quote.
     */
    FrameLayout frameStickers;
    /**
     * Read once in onCreate to decode scaledBitmap; later photo changes go through
     * loadSourceBitmap or the camera result instead.
     */
    private Uri imageUri ;
    /**
     * Shows the photo and is the only entry that onCreate puts in listeners.
     */
    FrameView frameView ;
    private String frameName;
    /**
     * Its drawing cache is the image that saveImage writes, so whatever it shows on screen ends up
     * in the PNG.
     */
    private RelativeLayout masterFrame;
    FrameLayout mainFrame;
    /**
     * Full decode of the photo, reduced in onCreate to fit a square as wide as the screen; it is
     * the first bitmap the photo view shows.
     */
    Bitmap scaledBitmap;
    private RecyclerView stickerRecycler,effectRecycler;
    private AdManager adManager;
    private SeekBar brightnessBar;
    /**
     * sourceBitmap is the base that filters and brightness copy from, filteredBitmap holds the
     * latest result, and effectBitmap is decoded from the effectimg resource in onCreate.
     */
    private Bitmap sourceBitmap, filteredBitmap,effectBitmap;
    /**
     * Target of applyFilter and the brightness bar.
     */
    FrameView currentView;
    /**
     * Mirror which panel showPanel left visible; onAdFinished reads them to decide whether a tool
     * button opens or closes its panel.
     */
    private boolean stickersOpen = false, effectsOpen = false, brightnessOpen = false;
    /**
     * Walked by selectOnly and deselectAll; only entries that are SelectableItem get their
     * highlight changed.
     */
    List<Object> listeners = new ArrayList<>();
    /**
     * Deferred tool code run by onAdFinished: 4 text dialog, 5 quotes, 6 effects, 8 stickers, 9
     * frame picker, 10 replace photo, 11 save, 12 brightness; 0 means nothing is pending.
     */
    private int pendingAction = 0;


    static {
        // Runs when the class loads, so the native image code used by Filter.processFilter is in
        // place before any filter in this activity runs.
        System.loadLibrary("NativeImageProcessor");
    }
    /**
     * Loads a bitmap from the assets directory
     */
    public static Bitmap loadAsset(Context context, String assetName) {
        AssetManager am = context.getAssets();
        try (InputStream inputStream = am.open(assetName)) {
            return BitmapFactory.decodeStream(inputStream);
        }
        catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @SuppressWarnings("deprecation")
	private Drawable buildIconDrawable(int normalIcon, int pressedIcon) {
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(pressedIcon));
        sld.addState(new int[]{android.R.attr.state_focused}, getResources().getDrawable(pressedIcon));
        sld.addState(new int[]{}, getResources().getDrawable(normalIcon));
        return sld;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        effectBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.effectimg);

        adManager = new AdManager(this, this);
        try {
            // Both extras may be absent; a failure here is only logged, and the null values fail
            // later at the Picasso load or the bitmap fetch. As in loadSourceBitmap, "realPath"
            // says that "uri" is a file path string.
            frameName = getIntent().getStringExtra("master_frame");
            imageUri = getIntent().getBooleanExtra("realPath", false) ? Uri.fromFile(new File(getIntent().getStringExtra("uri"))) : (Uri) getIntent().getParcelableExtra("uri");
        }catch (Exception e){
            e.printStackTrace();
        }

        frameTag = (FrameLayout) findViewById(R.id.tagframe);
        frameStickers = (FrameLayout) findViewById(R.id.frame_stickers);
        mainFrame = (FrameLayout) findViewById(R.id.mainFrame);
        mainFrame.setOnClickListener(this);
        gridView = (GridView)findViewById(R.id.gridView);
        gridView.setVisibility(View.GONE);
        stickerRecycler = (RecyclerView) findViewById(R.id.recycler_view);
        stickerRecycler.setVisibility(View.GONE);
        masterFrame = (RelativeLayout) findViewById(R.id.master_frame);
        masterFrame.setOnClickListener(this);
        // Fills sourceBitmap and filteredBitmap at a sampled size; this is a separate decode from
        // scaledBitmap, which only seeds the first display.
        loadSourceBitmap();
        effectRecycler = (RecyclerView) findViewById(R.id.recycler_Effect);
        effectRecycler.setVisibility(View.GONE);

        findViewById(R.id.rl_blank_space).setOnClickListener(this);
        ImageView imgSticker = (ImageView) findViewById(R.id.imgSticker);
        imgSticker.setImageDrawable(buildIconDrawable(R.drawable.menu_sticker_icon, R.drawable.menu_sticker_pressed_icon));
        imgSticker.setOnClickListener(this);
        ImageView imgText = (ImageView) findViewById(R.id.imgText);
        imgText.setImageDrawable(buildIconDrawable(R.drawable.menu_text_icon, R.drawable.menu_text_pressed_icon));
        imgText.setOnClickListener(this);
        ImageView imgEffect = (ImageView) findViewById(R.id.imgEffect);
        imgEffect.setImageDrawable(buildIconDrawable(R.drawable.menu_effect_icon, R.drawable.menu_effect_pressed_icon));
        imgEffect.setOnClickListener(this);
        ImageView imgBrightness = (ImageView) findViewById(R.id.imgBrightness);
        imgBrightness.setImageDrawable(buildIconDrawable(R.drawable.menu_bright_icon, R.drawable.menu_bright_pressed_icon));
        imgBrightness.setOnClickListener(this);
        ImageView imgQuotes = (ImageView) findViewById(R.id.imgQuotes);
        imgQuotes.setImageDrawable(buildIconDrawable(R.drawable.menu_quotes_icon, R.drawable.menu_quotes_pressed_icon));
        imgQuotes.setOnClickListener(this);
        ImageView imgFrame = (ImageView) findViewById(R.id.imgFrame);
        imgFrame.setOnClickListener(this);
        ImageView imgImage = (ImageView) findViewById(R.id.imgImage);
        imgImage.setOnClickListener(this);
        findViewById(R.id.tv_next).setOnClickListener(this);

        brightnessBar = (SeekBar) findViewById(R.id.seek_brighness);
        // Each change rebuilds from sourceBitmap, so brightness does not stack on an applied
        // effect; it replaces it.
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar sb, int progress,
                                          boolean fromUser) {
                // Every progress change brightens the unfiltered photo by the progress value, so 0
                // shows it unchanged.
                Filter f = new Filter();
                f.addSubFilter(new BrightnessSubfilter(progress));
                // The mutable ARGB_8888 copy keeps sourceBitmap unchanged, so sliding back and
                // forth never compounds the brightness.
                filteredBitmap = f.processFilter(sourceBitmap.copy(Bitmap.Config.ARGB_8888, true));
                currentView.setPhoto(filteredBitmap);
            }
            // The toggle bar is hidden while the bar is being dragged and shown again when the
            // touch ends.
            public void onStartTrackingTouch(SeekBar seekBar){
                MainActivity.this.findViewById(R.id.tab_toggle_bar).setVisibility(View.GONE);
            }
            public void onStopTrackingTouch(SeekBar seekBar){
                MainActivity.this.findViewById(R.id.tab_toggle_bar).setVisibility(View.VISIBLE);
            }
        });
        frameImage = (ImageView) findViewById(R.id.iv_frame);
        // Same asset path scheme as in onActivityResult for request 3.
        Picasso.get().load(Uri.parse("file:///android_asset/frames/"+frameName)).into(frameImage);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The photo container is made exactly as wide as the screen, matching the square box used
        // to fit the photo below.
        frameTag.getLayoutParams().width = dm.widthPixels;

        try {
            // IOException is only logged; scaledBitmap then stays null and the check below closes
            // the screen.
            scaledBitmap = MediaStore.Images.Media.getBitmap( this.getContentResolver(), imageUri );
        } catch (IOException e) {
            e.printStackTrace();
        }

        Bitmap b = scaledBitmap;
        // A photo that cannot be opened or decoded leaves nothing to edit, so the editor closes.
        if (b == null) {
            finish();
            return;
        }
        // Both sides start at the screen width, so the photo is fitted into a square box with its
        // aspect kept.
        int vw = dm.widthPixels;
        int vh = dm.widthPixels;
        // Guards against a zero-size box, which would give a zero-size scaled bitmap.
        if (vh > 0 && vw > 0) {
            float aspect = (float) b.getWidth() / (float) b.getHeight();
            // Example with a 1080 px screen: a 4000x3000 photo (aspect 1.333) fails this test
            // since 1 is not above 1.333, so vh = 1080 / 1.333 = 810 and the result is 1080x810; a
            // 3000x4000 photo (aspect 0.75) passes, so vw = 1080 * 0.75 = 810 and the result is
            // 810x1080.
            if ((float) vw / vh > aspect) {
                vw = (int) (vh * aspect);
            } else {
                vh = (int) (vw / aspect);
            }
            b = Bitmap.createScaledBitmap(b, vw, vh, true);
        }

        scaledBitmap = b;

        frameView = new FrameView(MainActivity.this);
        // Being in listeners is what lets selectOnly and deselectAll change its highlight.
        listeners.add(frameView);
        frameView.setPhoto(scaledBitmap);
        currentView = frameView;
        // Tapping the photo view makes it the only highlighted item.
        frameView.setOnViewClickListener(new FrameView.OnViewClickListener() {
            @Override
            public void onClick(FrameView view) {
                selectOnly(view);
            }
        });
        // Clears the container so the photo view is its only child, even if onCreate runs again.
        frameTag.removeAllViews();
        frameTag.addView(frameView);
        // Mark the photo view as the active selection
        FrameView selected = frameView;
        if (currentView != null) {
            currentView.setHighlighted(false);
        }
        currentView = selected;
        selected.setHighlighted(true);
        findViewById(R.id.iv_back).setOnClickListener(this);
        frameView.setColorFilter(new PorterDuffColorFilter(Color.argb(229, 0, 0, 0), PorterDuff.Mode.SRC_ATOP));

        EffectsAdapter adapter = new EffectsAdapter(this);
        // Effects scroll horizontally in one row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        effectRecycler.setLayoutManager(linearLayoutManager);
        effectRecycler.setAdapter(adapter);
        LinearLayout bannerHolder = (LinearLayout) findViewById(R.id.ll_banner);
        View bannerView = adManager.getBannerView("type", 2);
        // getBannerView may return null, in which case no banner is added.
        if (bannerView != null) bannerHolder.addView(bannerView);

    }

    /**
     * The target size is the larger of the screen width and getTargetWidth; for example a 720 px
     * screen on a device with neither low memory nor a large heap uses 960. Two separate streams
     * are opened on the same uri for the decode. On any failure the exception is only logged and
     * sourceBitmap and filteredBitmap keep their old values.
     */
    private void loadSourceBitmap() {
        boolean useRealPath = getIntent().getBooleanExtra("realPath", false);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int targetWidth = screenWidth > getTargetWidth() ? screenWidth : getTargetWidth();
        Uri uri = useRealPath ? Uri.fromFile(new File(getIntent().getStringExtra("uri"))) : (Uri) getIntent().getParcelableExtra("uri");
        try {
            sourceBitmap = filteredBitmap = AppUtils.decodeSampledBitmap(getContentResolver().openInputStream(uri), getContentResolver().openInputStream(uri), targetWidth, targetWidth);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 800 on a low-memory device, otherwise 1280 with a large heap and 960 without.
     */
    private static int getTargetWidth() {
        if (Application.isLowMemoryDevice()) {
            return 800;
        }
        return Application.isLargeHeap() ? 1280 : 960;
    }

    /**
     * Shows a row of sticker thumbnails; a tap adds the full-size sticker over the photo and
     * closes all panels.
     */
    public final class StickerAdapter extends RecyclerView.Adapter {

        List<StickerItem> stickers;

        StickerAdapter(List<StickerItem> stickers) {
            this.stickers = stickers;
        }

        @Override
        public int getItemCount() {
            return stickers.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            StickerViewHolder stickerViewHolder = (StickerViewHolder) holder;
            StickerItem sticker = stickers.get(position);
            // The thumbnail comes from the drawable resource, while the sticker actually added
            // comes from the assets folder.
            Picasso.get()
                    .load(sticker.drawableId)
                    .into(stickerViewHolder.imageView);

            // The listener is set on every bind because views are recycled and must add the
            // sticker for their current position.
            stickerViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The full-size asset is looked up by adapter position, so "stickers/N.png"
                    // must line up with the order of the list built in onAdFinished.
                    frameStickers.addView(new SelectableFrameSticker(MainActivity.this,
                            MainActivity.loadAsset(MainActivity.this, "stickers/" + position + ".png")));
                    // Closes every panel once the sticker has been added.
                    showPanel("");
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_category_item_view, parent, false);
            return new StickerViewHolder(view);
        }

        public final class StickerViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            StickerViewHolder(View view) {
                super(view);
                imageView = (ImageView) view.findViewById(R.id.imgSticker);
            }
        }
    }

    /**
     * Grid of count cells: cell i shows assets/<assetFolder>/<i>.png as its thumbnail, and a tap
     * adds stickers/<i>.png to the sticker layer.
     */
    final class StickerGridAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;
        private int count;
        int assetFolder;

        StickerGridAdapter(Context context, int count, int assetFolder) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            this.count = count;
            this.assetFolder = assetFolder;
        }

        @Override
        public int getCount() {
            return this.count;
        }

        @Override
        public Object getItem(int i) {
            return this.count;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup parent) {
            GridViewHolder holder;

            // A new view is inflated only when none is recycled; the holder kept in the tag saves
            // a findViewById on reuse.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.sticker_category_item_view,
                        parent, false);

                holder = new GridViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.imgSticker);


                convertView.setTag(holder);
            } else {
                holder = (GridViewHolder) convertView.getTag();
            }

            Picasso.get()
                    .load(Uri.parse("file:///android_asset/" + assetFolder + "/" + i + ".png"))
                    .into(holder.imageView);


            // Replaced on every call so a recycled cell adds the sticker for its current index i.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    frameStickers.addView(new SelectableFrameSticker(MainActivity.this,
                            MainActivity.loadAsset(MainActivity.this, "stickers/" + i + ".png")));
                    showPanel("");

                }
            });
            return convertView;
        }

        final class GridViewHolder {
            ImageView imageView;
        }
    }

    /**
     * Closes all panels and the grid first, then opens the one whose name matches
     * case-insensitively; any other name, "" included, leaves everything closed.
     */
    private void showPanel(String panelName) {
        effectsOpen = false;
        effectRecycler.setVisibility(View.GONE);
        stickersOpen = false;
        stickerRecycler.setVisibility(View.GONE);
        brightnessOpen = false;
        brightnessBar.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);

        if (panelName.equalsIgnoreCase("STICKER")) {
            stickersOpen = true;
            stickerRecycler.setVisibility(View.VISIBLE);
        } else if (panelName.equalsIgnoreCase("EFFECT")) {
            effectsOpen = true;
            effectRecycler.setVisibility(View.VISIBLE);
        } else if (panelName.equalsIgnoreCase("BRIGHTNESS")) {
            brightnessOpen = true;
            brightnessBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each case filters a fresh copy of sourceBitmap, stores it in filteredBitmap and shows it in
     * currentView, so effects never stack; an id outside 0 to 16 changes nothing.
     */
    public void applyFilter(int filterId, FrameView view,boolean selected) {
        Filter f = new Filter();
        SubFilter subf;
        FrameView fv = currentView;
        switch (filterId) {
            case 0: {
                // Reset to the unfiltered image
                filteredBitmap = sourceBitmap;
                // No copy here: filteredBitmap and the view share the sourceBitmap object itself.
                fv.setPhoto(sourceBitmap);
                break;
            }
            case 1: {
                // Colour overlay with depth 100 and red, green and blue weights of 0.3, 0.1 and
                // 0.6; cases 5 to 9 and 13 use the same subfilter with other numbers.
                subf = new ColorOverlaySubfilter(100, .3f, .1f, .6f);
                f.addSubFilter(subf);
                filteredBitmap = f.processFilter(sourceBitmap.copy(Bitmap.Config.ARGB_8888, true));
                fv.setPhoto(filteredBitmap);
                break;
            }
            case 2: {
                subf = new ContrastSubfilter(2f);
                f.addSubFilter(subf);
                filteredBitmap = f.processFilter(sourceBitmap.copy(Bitmap.Config.ARGB_8888, true));
                fv.setPhoto(filteredBitmap);
                break;
            }
            case 3: {
                Filter nightWhisper = SampleFilters.getNightWhisperFilter();
                filteredBitmap = nightWhisper.processFilter(sourceBitmap.copy(Bitmap.Config.ARGB_8888, true));
                fv.setPhoto(filteredBitmap);
                break;
            }
            case 4: {
                subf = new VignetteSubfilter(this, 200);
                f.addSubFilter(subf);
                filteredBitmap = f.processFilter(sourceBitmap.copy(Bitmap.Config.ARGB_8888, true));
                fv.setPhoto(filteredBitmap);
                break;
            }
            case 5: {
                subf = new ColorOverlaySubfilter(100, .7f, .3f, .1f);
                f.addSubFilter(subf);
                filteredBitmap = f.processFilter(sourceBitmap.copy(Bitmap.Config.ARGB_8888, true));
                fv.setPhoto(filteredBitmap);
                break;
            }
            case 6: {
                subf = new ColorOverlaySubfilter(150, .5f, .7f, .3f);
                f.addSubFilter(subf);
                filteredBitmap = f.processFilter(sourceBitmap.copy(Bitmap.Config.ARGB_8888, true));
                fv.setPhoto(filteredBitmap);
                break;
            }
            case 7: {
                subf = new ColorOverlaySubfilter(110, .3f, .8f, .5f);
                f.addSubFilter(subf);
                filteredBitmap = f.processFilter(sourceBitmap.copy(Bitmap.Config.ARGB_8888, true));
                fv.setPhoto(filteredBitmap);
                break;
            }
            case 8: {
                subf = new ColorOverlaySubfilter(120, .3f, .3f, .15f);
                f.addSubFilter(subf);
                filteredBitmap = f.processFilter(sourceBitmap.copy(Bitmap.Config.ARGB_8888, true));
                fv.setPhoto(filteredBitmap);
                break;
            }
            case 9: {
                subf = new ColorOverlaySubfilter(130, .3f, .1f, .6f);
                f.addSubFilter(subf);
                filteredBitmap = f.processFilter(sourceBitmap.copy(Bitmap.Config.ARGB_8888, true));
                fv.setPhoto(filteredBitmap);
                break;
            }
            case 10: {
                // One curve for all three channels through (0,0), (175,139) and (255,255), so an
                // input level of 175 comes out as 139 and mid tones get darker while black and
                // white stay put.
                Point[] rgbKnots = new Point[3];
                rgbKnots[0] = new Point(0, 0);
                rgbKnots[1] = new Point(175, 139);
                rgbKnots[2] = new Point(255, 255);
                Point[] redKnots = null;
                Point[] greenKnots = null;
                Point[] blueKnots = null;
                // The null arrays add no separate red, green or blue curve.
                subf = new ToneCurveSubfilter(rgbKnots, redKnots, greenKnots, blueKnots);
                f.addSubFilter(subf);
                filteredBitmap = f.processFilter(sourceBitmap.copy(Bitmap.Config.ARGB_8888, true));
                fv.setPhoto(filteredBitmap);
                break;
            }
            case 11: {
                Filter limeStutter = SampleFilters.getLimeStutterFilter();
                filteredBitmap = limeStutter.processFilter(sourceBitmap.copy(Bitmap.Config.ARGB_8888, true));
                fv.setPhoto(filteredBitmap);
                break;
            }
            case 12: {
                subf = new ContrastSubfilter(1.8f);
                f.addSubFilter(subf);
                filteredBitmap = f.processFilter(sourceBitmap.copy(Bitmap.Config.ARGB_8888, true));
                fv.setPhoto(filteredBitmap);
                break;
            }
            case 13: {
                subf = new ColorOverlaySubfilter(100, 0.6f, 0.6f, 0.6f);
                f.addSubFilter(subf);
                filteredBitmap = f.processFilter(sourceBitmap.copy(Bitmap.Config.ARGB_8888, true));
                fv.setPhoto(filteredBitmap);
                break;
            }
            case 14: {
                Filter blueMess = SampleFilters.getBlueMessFilter();
                filteredBitmap = blueMess.processFilter(sourceBitmap.copy(Bitmap.Config.ARGB_8888, true));
                fv.setPhoto(filteredBitmap);
                break;
            }
            case 15: {
                Filter starLit = SampleFilters.getStarLitFilter();
                filteredBitmap = starLit.processFilter(sourceBitmap.copy(Bitmap.Config.ARGB_8888, true));
                fv.setPhoto(filteredBitmap);
                break;
            }
            case 16: {
                Filter aweStruckVibe = SampleFilters.getAweStruckVibeFilter();
                filteredBitmap = aweStruckVibe.processFilter(sourceBitmap.copy(Bitmap.Config.ARGB_8888, true));
                fv.setPhoto(filteredBitmap);
                break;
            }
        }
    }

    /**
     * Highlights item and clears the highlight on every other SelectableItem in listeners;
     * currentView is set back to frameView whichever item was passed in.
     */
    public final void selectOnly(SelectableItem item) {
        currentView = frameView ;
        for (Object listener : listeners) {
            if (listener instanceof SelectableItem) {
                ((SelectableItem) listener).setHighlighted(listener == item);
            }
        }
    }
    /**
     * saveImage calls this first, so the snapshot is taken with no item highlighted.
     */
    final void deselectAll() {
        for (Object listener : listeners) {
            if (listener instanceof SelectableItem) {
                ((SelectableItem) listener).setHighlighted(false);
            }
        }
    }

    /**
     * Save does not write the file straight away: it records action 11, and the save happens in
     * onAdFinished once the ad step is over.
     */
    private void confirmExit() {

        // Cancel only closes the dialog, while Don't Save closes it and finishes the screen
        // without writing anything.
        final Dialog d = new Dialog(this);
        d.setContentView(R.layout.dialog_save_picture);
        d.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
            }
        });
        d.findViewById(R.id.btn_dont_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
                finish();
            }
        });
        d.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
                pendingAction = 11;
                adManager.showAdIfDue("type", "save");
            }
        });
        d.show();
    }


    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * Writes a snapshot of masterFrame as a PNG named by the current time in milliseconds, inside
     * directory_name under external storage, then has the media scanner index it and opens
     * SavedActivity with the file path. Any exception is only logged, and then the success toast
     * and SavedActivity are skipped.
     */
    private void saveImage() {
        deselectAll();
        // The cache must be enabled before getDrawingCache returns the rendered view.
        masterFrame.setDrawingCacheEnabled(true);
        Bitmap masterBitmap = masterFrame.getDrawingCache();
        FileOutputStream fOut;
        try {

            File directory = new File(Environment.getExternalStorageDirectory() + "/" +
                    getString(R.string.directory_name));

            if (!directory.exists()) {
                directory.mkdirs();
            }

            File outFile = new File(Environment.getExternalStorageDirectory() +
                    File.separator + getString(R.string.directory_name) + File.separator +
                    System.currentTimeMillis() + ".png");

            outFile.createNewFile();
            fOut = new FileOutputStream(outFile);
            try {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                masterBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            } finally {
                fOut.close();
            }

            // Scanning makes the new file show up in gallery apps; the completion callback does
            // nothing.
            MediaScannerConnection.scanFile(this, new String[]{outFile.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
            masterFrame.setDrawingCacheEnabled(false);
            Toast.makeText(this, "Image saved successfully", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, SavedActivity.class);
            intent.putExtra("path", outFile.getPath());
            this.startActivity(intent);
            AppUtils.playTransition(this, 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Background clicks clear the highlight, the tool buttons store a code and use the "tools" ad
     * placement, the Next button goes straight to save with the "save" placement, and back opens
     * the save dialog.
     */
    @Override
    public void onClick(View v) {
        // Zero means the click has no deferred tool action. Non-zero codes are stored and run from
        // onAdFinished after the ad check.
        int action = 0;
        switch (v.getId()) {
            case R.id.mainFrame:
                deselectAll();
                break;

            case R.id.master_frame:
                deselectAll();
                break;

            case R.id.rl_blank_space:
                deselectAll();
                break;

            case R.id.imgSticker:
                action = 8;
                break;

            case R.id.imgEffect:
                action = 6;
                break;

            case R.id.imgBrightness:
                action = 12;
                break;

            case R.id.tv_next:
                pendingAction = 11;
                adManager.showAdIfDue("type", "save");
                break;

            case R.id.imgText:
                action = 4;
                break;

            case R.id.imgQuotes:
                action = 5;
                break;

            case R.id.imgFrame:
                action = 9;
                break;
            case R.id.imgImage:
                action = 10;
                break;
            case R.id.iv_back:
                confirmExit();
                break;
        }
        if (action != 0) {
            pendingAction = action;
            adManager.showAdIfDue("type", "tools");
        }

    }

    @SuppressLint("NewApi")
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = getCurrentFocus();
        if (v != null &&
                (ev.getAction() == MotionEvent.ACTION_UP
                        || ev.getAction() == MotionEvent.ACTION_MOVE) &&
                v instanceof EditText) {
            int scrcoords[] = new int[2];
            v.getLocationOnScreen(scrcoords);
            // Turns the raw screen point into the view's parent coordinates. Example: a view with
            // left 100 drawn at screen x 300, touched at raw x 250, gives x = 250 + 100 - 300 =
            // 50, which is below 100, so the touch counts as outside.
            float x = ev.getRawX() + v.getLeft() - scrcoords[0];
            float y = ev.getRawY() + v.getTop() - scrcoords[1];
            if (x < v.getLeft() || x > v.getRight() || y < v.getTop()
                    || y > v.getBottom())
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        // On a press outside the field's visible area the field also loses focus, not only the
        // keyboard.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (view instanceof EditText) {
                Rect outRect = new Rect();
                view.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    view.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    assert (null != imm);
                    assert (null != v);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onAdFinished() {
        if (pendingAction == 8) {
            if (!stickersOpen) {
                showPanel("STICKER");
                 // The list is rebuilt each time the panel opens; its order sets the adapter
                 // positions.
                 final ArrayList<StickerItem> stickerItems = new ArrayList<>();
                 stickerItems.add(new StickerItem(R.drawable.c0,50));
                 stickerItems.add(new StickerItem(R.drawable.c1,51));
                 stickerItems.add(new StickerItem(R.drawable.c2,60));
                 stickerItems.add(new StickerItem(R.drawable.c3,30));
                 stickerItems.add(new StickerItem(R.drawable.c4,30));
                 stickerItems.add(new StickerItem(R.drawable.c5,30));
                 stickerItems.add(new StickerItem(R.drawable.c6,30));
                 stickerItems.add(new StickerItem(R.drawable.c7,20));
                 stickerItems.add(new StickerItem(R.drawable.c8,18));
                 stickerItems.add(new StickerItem(R.drawable.c9,69));
                 stickerItems.add(new StickerItem(R.drawable.c10,65));

               StickerAdapter adapter = new StickerAdapter(stickerItems);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                stickerRecycler.setLayoutManager(linearLayoutManager);
                stickerRecycler.setItemAnimator(new DefaultItemAnimator());
                stickerRecycler.setAdapter(adapter);
            } else {
                showPanel("");
            }
        }
        if (pendingAction == 6) {
            if (!effectsOpen) {
                showPanel("EFFECT");
            } else {
                showPanel("");
            }
        }  else if (pendingAction == 4){
            showPanel("");
            // The text button leads here: a yes answer saves at once, since the ad step has
            // already passed.
            new ExitDialog(this, new ExitDialog.DialogResultReceiver() {
                @Override
                public void onDialogResult(boolean isYes) {
                    if (isYes) {
                        saveImage();
                    }
                }
            }).show();
        }
        else if (pendingAction == 12) {
            if (!brightnessOpen) {
                showPanel("BRIGHTNESS");
            } else {
                showPanel("");
            }
        } else if (pendingAction == 5) {
            showPanel("");
            new QuotesDialog(this, new QuotesDialog.DialogResultReceiver() {
                @Override
                public void onDialogResult(String text) {
                    if (text != null) {
                        // A null result means nothing was chosen, so no text sticker is added.
                        frameStickers.addView(new SelectableFrameSticker(MainActivity.this, text));
                    }
                }
            }).show();
        } else if(pendingAction == 9){
            showPanel("");
            // The result arrives in onActivityResult as request 3 with the chosen "frameName".
            Intent i = new Intent(MainActivity.this, FramePickerActivity.class);
            i.putExtra("MODE", "pick");
            startActivityForResult(i, 3);
        } else if (pendingAction == 10) {
            showPanel("");
            // Offers gallery (request 0) or camera (request 1); both results are handled in
            // onActivityResult.
            final Dialog d = new Dialog(this);
            d.setContentView(R.layout.dialog_image_picker);
            d.findViewById(R.id.ll_gallery).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    d.dismiss();
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Select Photo"),
                            0);
                }
            });
            d.findViewById(R.id.ll_camera).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    d.dismiss();

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Ensure that there's a camera activity to handle the intent
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        // When no camera app resolves the intent, the dialog simply closes and
                        // nothing happens.
                        startActivityForResult(intent, 1);
                    }
                }
            });
            d.show();
        } else if (pendingAction == 11) {
            showPanel("");
            saveImage();
        }
        // Reset for every code, including ones no branch handles.
        pendingAction = 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 3's result must carry "frameName", which is loaded from assets/frames. A gallery
        // (0) or camera (1) picture is cut at its centre to the photo's box and replaces the
        // photo; effects then start from it.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 3) {
                frameName = data.getStringExtra("frameName");
                Picasso.get().load(Uri.parse("file:///android_asset/frames/"+frameName)).into(frameImage);
            } else if (requestCode == 0 || requestCode == 1) {
                if (requestCode == 0) {
                    // Rewrites the activity's own intent so loadSourceBitmap reads the newly
                    // chosen uri as a content uri.
                    getIntent().putExtra("uri", data.getData()).putExtra("realPath", false);
                    loadSourceBitmap();
                } else {
                    // Started without an output file, the camera returns only a small bitmap.
                    sourceBitmap = (Bitmap) data.getExtras().get("data");
                }
                // extractThumbnail scales the photo to fill the view and crops at the centre.
                // Example: a 960x1280 photo for a 1080x810 view scales by 1.125 to 1080x1440, and
                // the middle 810 rows are kept, so 315 rows are cut from the top and 315 from the
                // bottom.
                sourceBitmap = filteredBitmap = ThumbnailUtils.extractThumbnail(sourceBitmap, frameView.getWidth(), frameView.getHeight());
                frameView.setPhoto(sourceBitmap);
            }
        }
    }

}
