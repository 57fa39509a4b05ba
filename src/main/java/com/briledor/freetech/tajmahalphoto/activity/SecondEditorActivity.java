/*
 * Runs a photo editor screen where the starting photo and any added pictures, quote text or
 * stickers become movable layers stacked over a frame image, and the whole stack can be saved as a
 * PNG. onCreate builds the views, loads the frame and the photo, and adds the photo as the first
 * layer. Most tool buttons only record a tool number in pendingTool and ask AdManager to run its
 * ad step; onAdFinished then opens the matching panel, dialog or picker. The layers list and
 * selectedSticker are shared by every path: filters and shapes act only on the selected layer, and
 * clearSelection drops it. Pickers return through onActivityResult, which crops a new picture and
 * adds it as another layer.
 */
package com.briledor.freetech.tajmahalphoto.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaScannerConnection;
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
import android.widget.Toast;

import com.briledor.freetech.tajmahalphoto.R;
import com.briledor.freetech.tajmahalphoto.ads.AdManager;
import com.briledor.freetech.tajmahalphoto.ads.BitmapUtils;
import com.briledor.freetech.tajmahalphoto.adapter.EffectsAdapter;
import com.briledor.freetech.tajmahalphoto.adapter.StickerAdapter;
import com.briledor.freetech.tajmahalphoto.app.AppUtils;
import com.briledor.freetech.tajmahalphoto.app.Application;
import com.briledor.freetech.tajmahalphoto.dialog.ExitDialog;
import com.briledor.freetech.tajmahalphoto.dialog.QuotesDialog;
import com.briledor.freetech.tajmahalphoto.model.StickerItem;
import com.briledor.freetech.tajmahalphoto.ui.SelectableItem;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.zomato.photofilters.SampleFilters;
import com.zomato.photofilters.geometry.Point;
import com.zomato.photofilters.imageprocessors.Filter;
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

public class SecondEditorActivity extends AppCompatActivity implements AdManager.AdCallback, View.OnClickListener {

    /**
     * Request codes for startActivityForResult. CROP takes the cropper library's own code, so the
     * result of CropImage.activity(...).start(this) arrives in the CROP branch of
     * onActivityResult.
     */
    private static final int CROP = CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, GALLERY = 2, FRAME_SELECT = 3, CAMERA = 1;

    static {
        // The filter classes run native code, so this library is loaded once when the class loads,
        // before any filter can run. If it cannot be found, loading the class fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("NativeImageProcessor");
    }

    private AdManager adBannerHelper;
    /**
     * Holds the tool chosen by the last click while the ad step runs. onAdFinished reads it and
     * then sets it back to 0, so a callback that arrives with no click before it does nothing.
     */
    private int pendingTool = 0;
    /**
     * Shows the frame picture from assets/frames, loaded by Picasso in onCreate and again when a
     * frame is picked.
     */
    private ImageView frameImage;
    private String frameName;
    /**
     * photoBitmap is the starting photo once scaled to the screen width. baseBitmap is the input
     * of the latest filter, read from the selected layer each time applyFilter runs.
     */
    private Bitmap photoBitmap, baseBitmap;
    private Bitmap filteredBitmap;
    private Uri imageUri;
    private Bitmap effectSample;
    /**
     * Parent view of every layer. Its width is set to the screen width in onCreate.
     */
    private FrameLayout tagFrame;
    FrameLayout stickerFrame, mainFrame;
    private RecyclerView stickerList;
    private RelativeLayout masterFrame;
    private RecyclerView effectList, maskList;
    /**
     * The three mode flags mirror which list panel is open, so a second tap on the same tool can
     * close it. saved is true only after a successful saveImage, and it decides whether leaving
     * asks first.
     */
    private boolean stickerMode = false, effectMode = false, maskMode = false, saved = false;
    StickerAssetAdapter assetAdapter;
    GridView gridView;
    /**
     * Layers in the order they were added. Each entry is also a child of tagFrame, and addSticker
     * and onRemoved keep the two in step.
     */
    List<Object> layers = new ArrayList<>();
    private StickerAdapter maskAdapter;
    /**
     * The layer that filters and shapes act on, or null when none is selected.
     */
    private SelectableItem selectedSticker;

    /**
     * Returns null rather than throwing when the asset is missing or cannot be decoded.
     * try-with-resources closes the stream either way.
     */
    public static Bitmap loadAssetBitmap(Context ctx, String path) {
        AssetManager am = ctx.getAssets();
        Bitmap bitmap = null;
        try (InputStream in = am.open(path)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Builds an icon that shows pressedIcon for the two given states and normalIcon in every other
     * state. The empty state set must be added last, because a state list uses the first entry
     * that matches and an empty set matches everything.
     */
    private Drawable createStateDrawable(int normalIcon, int pressedIcon) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(pressedIcon));
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, getResources().getDrawable(pressedIcon));
        stateListDrawable.addState(new int[0], getResources().getDrawable(normalIcon));
        return stateListDrawable;
    }

    /**
     * Wraps the bitmap in a new layer with the default shape sh_1.png, makes it the selection, and
     * puts it on top of tagFrame, since addView appends it as the last child.
     */
    private void addSticker(Bitmap bitmap) {
        SelectableItem stickerItem = new SelectableItem(this);
        stickerItem.setPhoto(bitmap);
        stickerItem.setShape(loadAssetBitmap(this, "shapes/pngs/sh_1.png"));
        // The new layer is the selected one until another is tapped; no older layer keeps the
        // highlight.
        selectSticker(stickerItem);
        stickerItem.setItemListener(new SelectableItem.ItemListener() {
            @Override
            public final void onDeselectAll() {
                SecondEditorActivity.this.clearSelection();
            }

            @Override
            public final void onRemoved(SelectableItem imageItem) {
                // Removes the layer from both the list and the view tree, so later selection
                // passes no longer see it. Only the highlighted layer, the selected one, can be
                // removed, so effects and shapes then have no layer to go to.
                layers.remove(imageItem);
                tagFrame.removeView(imageItem);
                selectedSticker = null;
            }

            @Override
            public final void onSelected(SelectableItem imageItem) {
                selectSticker(imageItem);
            }
        });
        this.layers.add(stickerItem);
        tagFrame.addView(stickerItem);
    }

    /**
     * Hides all four panels and clears their flags, then shows at most one. The name is compared
     * without case, so "MASK" matches "mask"; any other name, such as "", leaves every panel
     * closed. The grid view is only ever hidden here.
     */
    private void showPanel(String panelName) {
        this.effectMode = false;
        this.effectList.setVisibility(View.GONE);
        this.stickerMode = false;
        this.stickerList.setVisibility(View.GONE);
        this.gridView.setVisibility(View.GONE);
        this.maskMode = false;
        this.maskList.setVisibility(View.GONE);

        if (panelName.equalsIgnoreCase("STICKER")) {
            this.stickerMode = true;
            this.stickerList.setVisibility(View.VISIBLE);
        } else if (panelName.equalsIgnoreCase("EFFECT")) {
            this.effectMode = true;
            this.effectList.setVisibility(View.VISIBLE);
        } else if (panelName.equalsIgnoreCase("mask")) {
            this.maskMode = true;
            this.maskList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks a decode width from the device's memory class: 800 on low memory devices, 960 without
     * a large heap, 1280 otherwise.
     */
    private static int getTargetWidth() {
        if (Application.isLowMemoryDevice()) {
            return 800;
        }
        if (!Application.isLargeHeap()) {
            return 960;
        }
        return 1280;
    }

    /**
     * Decodes the photo named by the "uri" extra to at most maxWidth on each side. maxWidth is the
     * larger of the screen width and getTargetWidth; for example, a 720 pixel wide screen on a low
     * memory device gives 800. With realPath set, the extra is read as a file path string;
     * otherwise it is read as a Uri.
     */
    private void loadPhoto() {
        boolean realPath = getIntent().getBooleanExtra("realPath", false);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int maxWidth = displayMetrics.widthPixels;
        if (getTargetWidth() > maxWidth) {
            maxWidth = getTargetWidth();
        }
        Uri uri;
        if (realPath) {
            uri = Uri.fromFile(new File(getIntent().getStringExtra("uri")));
        } else {
            uri = getIntent().getParcelableExtra("uri");
        }
        try {
            // The same uri is opened twice so the helper gets one separate stream per argument.
            this.filteredBitmap = AppUtils.decodeSampledBitmap(
                    getContentResolver().openInputStream(uri),
                    getContentResolver().openInputStream(uri),
                    maxWidth, maxWidth
            );
            // Both fields point at the same decoded bitmap until applyFilter replaces them. If
            // decoding fails, the error is only printed and both fields keep their old values.
            this.baseBitmap = this.filteredBitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns off every layer's highlight and closes the panels. With selectedSticker null,
     * applyFilter and applyShape only show their toast until a layer is tapped again.
     */
    private void clearSelection() {
        for (Object obj : this.layers) {
            if (obj instanceof SelectableItem) {
                ((SelectableItem) obj).setHighlighted(false);
            }
        }
        showPanel("");
        if (this.selectedSticker != null) {
            this.selectedSticker.setHighlighted(false);
        }
        this.selectedSticker = null;
    }

    /**
     * Leaving without a save first offers the save dialog. After a save, it closes the screen with
     * transition 2.
     */
    private void handleBack() {
        if (!this.saved) {
            showSaveDialog();
            return;
        }
        finish();
        AppUtils.playTransition(this, 2);
    }

    /**
     * Cancel only closes the dialog. Don't save closes the screen without writing anything.
     */
    private void showSaveDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_save_picture);
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_dont_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dialog.dismiss();
                SecondEditorActivity.this.finish();
            }
        });
        dialog.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dialog.dismiss();
                // Saving waits for the ad step. onAdFinished receives tool 11 and runs the save
                // after the ad.
                SecondEditorActivity.this.pendingTool = 11;
                SecondEditorActivity.this.adBannerHelper.showAdIfDue("type", "save");
            }
        });
        dialog.show();
    }

    /**
     * Renders the master frame through its drawing cache into a PNG inside the app's folder under
     * external storage. The selection is cleared first so no highlight is drawn into the saved
     * image.
     */
    private void saveImage() {
        clearSelection();
        masterFrame.setDrawingCacheEnabled(true);
        Bitmap drawingCache = masterFrame.getDrawingCache();
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(Environment.getExternalStorageDirectory());
            sb.append("/");
            sb.append(getString(R.string.directory_name));
            File file = new File(sb.toString());
            // mkdirs also creates any missing parent folders. Its result is not checked; if the
            // folder still does not exist, the stream below throws and the catch handles it.
            if (!file.exists()) {
                file.mkdirs();
            }
            StringBuilder filePath = new StringBuilder();
            filePath.append(Environment.getExternalStorageDirectory());
            filePath.append(File.separator);
            filePath.append(getString(R.string.directory_name));
            filePath.append(File.separator);
            // The current time in milliseconds makes the file name, so saves made at different
            // moments get different files.
            filePath.append(System.currentTimeMillis());
            filePath.append(".png");
            File outFile = new File(filePath.toString());
            outFile.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(outFile);
            try {
                // PNG output is lossless, so the quality value of 100 does not change the result.
                drawingCache.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            } finally {
                fileOutputStream.close();
            }
            // Asks the media scanner to index the new file so it shows up in other apps'
            // galleries. Nothing is done when the scan completes.
            MediaScannerConnection.scanFile(this, new String[]{outFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public final void onScanCompleted(String path, Uri uri) {
                }
            });
            masterFrame.setDrawingCacheEnabled(false);
            // Set only after the file has been written. If anything above throws, the catch prints
            // the error, saved stays false, and SavedActivity is not opened.
            this.saved = true;
            Toast.makeText(this, "Image saved successfully", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, SavedActivity.class);
            intent.putExtra("path", outFile.getPath());
            startActivity(intent);
            AppUtils.playTransition(this, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies effect number index to the selected layer's current picture, so effects stack:
     * choosing 2 twice raises the contrast twice. Numbers outside 0 to 16 do nothing.
     */
    public final void applyFilter(int index, SelectableItem item, boolean selected) {
        Filter filter = new Filter();
        if (selectedSticker == null) {
            Toast.makeText(this, "Select any sticker to apply effect", Toast.LENGTH_LONG).show();
            return;
        }
        SelectableItem stickerItem = selectedSticker;
        // Reads the layer's current photo each time rather than keeping an original, so each
        // effect starts from the result of the last one.
        baseBitmap = stickerItem.getPhoto();
        switch (index) {
            case 0:
                // Sets the layer's own current photo back on it, so the picture stays as it is.
                stickerItem.setPhoto(baseBitmap);
                return;
            case 1:
                filter.addSubFilter(new ColorOverlaySubfilter(100, 0.3f, 0.1f, 0.6f));
                // processFilter gets a mutable ARGB_8888 copy, so the layer keeps its current
                // bitmap until setPhoto replaces it with the result.
                filteredBitmap = filter.processFilter(baseBitmap.copy(Bitmap.Config.ARGB_8888, true));
                stickerItem.setPhoto(filteredBitmap);
                return;
            case 2:
                filter.addSubFilter(new ContrastSubfilter(2.0f));
                filteredBitmap = filter.processFilter(baseBitmap.copy(Bitmap.Config.ARGB_8888, true));
                stickerItem.setPhoto(filteredBitmap);
                return;
            case 3:
                filteredBitmap = SampleFilters.getNightWhisperFilter().processFilter(baseBitmap.copy(Bitmap.Config.ARGB_8888, true));
                stickerItem.setPhoto(filteredBitmap);
                return;
            case 4:
                filter.addSubFilter(new VignetteSubfilter(this, 200));
                filteredBitmap = filter.processFilter(baseBitmap.copy(Bitmap.Config.ARGB_8888, true));
                stickerItem.setPhoto(filteredBitmap);
                return;
            case 5:
                filter.addSubFilter(new ColorOverlaySubfilter(100, 0.7f, 0.3f, 0.1f));
                filteredBitmap = filter.processFilter(baseBitmap.copy(Bitmap.Config.ARGB_8888, true));
                stickerItem.setPhoto(filteredBitmap);
                return;
            case 6:
                filter.addSubFilter(new ColorOverlaySubfilter(150, 0.5f, 0.7f, 0.3f));
                filteredBitmap = filter.processFilter(baseBitmap.copy(Bitmap.Config.ARGB_8888, true));
                stickerItem.setPhoto(filteredBitmap);
                return;
            case 7:
                filter.addSubFilter(new ColorOverlaySubfilter(110, 0.3f, 0.8f, 0.5f));
                filteredBitmap = filter.processFilter(baseBitmap.copy(Bitmap.Config.ARGB_8888, true));
                stickerItem.setPhoto(filteredBitmap);
                return;
            case 8:
                filter.addSubFilter(new ColorOverlaySubfilter(120, 0.3f, 0.3f, 0.15f));
                filteredBitmap = filter.processFilter(baseBitmap.copy(Bitmap.Config.ARGB_8888, true));
                stickerItem.setPhoto(filteredBitmap);
                return;
            case 9:
                filter.addSubFilter(new ColorOverlaySubfilter(130, 0.3f, 0.1f, 0.6f));
                filteredBitmap = filter.processFilter(baseBitmap.copy(Bitmap.Config.ARGB_8888, true));
                stickerItem.setPhoto(filteredBitmap);
                return;
            case 10:
                // Curve through (0,0), (175,139) and (255,255) on the combined RGB channel only,
                // since the three per-channel curves are null. For example, an input level of 175
                // comes out as 139, which darkens the mid tones while black and white stay fixed.
                filter.addSubFilter(new ToneCurveSubfilter(
                        new Point[]{
                                new Point(0.0f, 0.0f), new Point(175.0f, 139.0f), new Point(255.0f, 255.0f)},
                        null, null, null
                ));
                filteredBitmap = filter.processFilter(baseBitmap.copy(Bitmap.Config.ARGB_8888, true));
                stickerItem.setPhoto(filteredBitmap);
                return;
            case 11:
                filteredBitmap = SampleFilters.getLimeStutterFilter().processFilter(baseBitmap.copy(Bitmap.Config.ARGB_8888, true));
                stickerItem.setPhoto(filteredBitmap);
                return;
            case 12:
                filter.addSubFilter(new ContrastSubfilter(1.8f));
                filteredBitmap = filter.processFilter(baseBitmap.copy(Bitmap.Config.ARGB_8888, true));
                stickerItem.setPhoto(filteredBitmap);
                return;
            case 13:
                filter.addSubFilter(new ColorOverlaySubfilter(100, 0.6f, 0.6f, 0.6f));
                filteredBitmap = filter.processFilter(baseBitmap.copy(Bitmap.Config.ARGB_8888, true));
                stickerItem.setPhoto(filteredBitmap);
                return;
            case 14:
                filteredBitmap = SampleFilters.getBlueMessFilter().processFilter(baseBitmap.copy(Bitmap.Config.ARGB_8888, true));
                stickerItem.setPhoto(filteredBitmap);
                return;
            case 15:
                filteredBitmap = SampleFilters.getStarLitFilter().processFilter(baseBitmap.copy(Bitmap.Config.ARGB_8888, true));
                stickerItem.setPhoto(filteredBitmap);
                return;
            case 16:
                filteredBitmap = SampleFilters.getAweStruckVibeFilter().processFilter(baseBitmap.copy(Bitmap.Config.ARGB_8888, true));
                stickerItem.setPhoto(filteredBitmap);
                return;
            default:
                return;
        }
    }

    /**
     * Exactly one layer stays highlighted: each layer in the list is compared by identity with the
     * given one. Passing an item that is not in the list leaves every layer unhighlighted but
     * still stores it as selected.
     */
    public final void selectSticker(SelectableItem selectableItem) {
        this.selectedSticker = selectableItem;
        for (Object obj : this.layers) {
            if (obj instanceof SelectableItem) {
                ((SelectableItem) obj).setHighlighted(obj == selectableItem);
            }
        }
    }

    /**
     * shapeName is a file name inside assets/shapes/pngs/. A name that does not exist gives a null
     * shape from loadAssetBitmap.
     */
    public final void applyShape(String shapeName) {
        SelectableItem selectableItem = this.selectedSticker;
        if (selectableItem != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("shapes/pngs/");
            sb.append(shapeName);
            selectableItem.setShape(loadAssetBitmap(this, sb.toString()));
            return;
        }
        Toast.makeText(this, "Select any sticker to apply shape.", Toast.LENGTH_LONG).show();
    }

    /**
     * Runs the tool recorded in pendingTool once the ad step is done. The sticker, effect and mask
     * tools open their panel, or close it if it is already open. The other tools first close every
     * panel and then open a dialog or another screen.
     */
    @Override
    public final void onAdFinished() {
        if (this.pendingTool == 8) {
            if (!this.stickerMode) {
                showPanel("STICKER");
                // The sticker list is rebuilt each time the panel opens. A tap on item n loads
                // assets/stickers/n.png, so the order here must match the numbering of those
                // files.
                List arrayList = new ArrayList();
                arrayList.add(new StickerItem(R.drawable.c0, 50));
                arrayList.add(new StickerItem(R.drawable.c1, 51));
                arrayList.add(new StickerItem(R.drawable.c2, 60));
                arrayList.add(new StickerItem(R.drawable.c3, 30));
                arrayList.add(new StickerItem(R.drawable.c4, 30));
                arrayList.add(new StickerItem(R.drawable.c5, 30));
                arrayList.add(new StickerItem(R.drawable.c6, 30));
                arrayList.add(new StickerItem(R.drawable.c7, 20));
                arrayList.add(new StickerItem(R.drawable.c8, 18));
                arrayList.add(new StickerItem(R.drawable.c9, 69));
                arrayList.add(new StickerItem(R.drawable.c10, 65));
                StickerListAdapter stickerListAdapter = new StickerListAdapter(arrayList);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                this.stickerList.setLayoutManager(linearLayoutManager);
                this.stickerList.setItemAnimator(new DefaultItemAnimator());
                this.stickerList.setAdapter(stickerListAdapter);
            } else {
                showPanel("");
            }
        } else if (this.pendingTool == 6) {
            String panel = "EFFECT";
            if (this.effectMode) {
                panel = "";
            }
            showPanel(panel);
        } else if (this.pendingTool == 4) {
            showPanel("");
            // The dialog's yes answer saves the image straight away, without another ad step.
            new ExitDialog(this, new ExitDialog.DialogResultReceiver() {
                @Override
                public void onDialogResult(boolean isYes) {
                    if (isYes) {
                        saveImage();
                    }
                }
            }).show();
        } else if (this.pendingTool == 13) {
            String panel = "MASK";
            if (this.maskMode) {
                panel = "";
            }
            showPanel(panel);
            // The mask adapter and its layout are built only the first time, and are reused on
            // later openings.
            if (this.maskAdapter == null) {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                this.maskAdapter = new StickerAdapter(this);
                this.maskList.setLayoutManager(linearLayoutManager);
                this.maskList.setItemAnimator(new DefaultItemAnimator());
                this.maskList.setAdapter(this.maskAdapter);
            }
        } else if (this.pendingTool == 5) {
            showPanel("");
            new QuotesDialog(this, new QuotesDialog.DialogResultReceiver() {
                @Override
                public void onDialogResult(String text) {
                    // A null text adds no layer. Any other text is rendered to a bitmap and added
                    // like a picture.
                    if (text != null) {
                        addSticker(SelectableFrameSticker.renderText(SecondEditorActivity.this, text));
                    }
                }
            }).show();
        } else if (this.pendingTool == 9) {
            showPanel("");
            Intent intent = new Intent(this, FramePickerActivity.class);
            intent.putExtra("MODE", "pick");
            startActivityForResult(intent, FRAME_SELECT);
        } else if (this.pendingTool == 10) {
            showPanel("");
            final Dialog dialog2 = new Dialog(this);
            dialog2.setContentView(R.layout.dialog_image_picker);
            dialog2.findViewById(R.id.ll_gallery).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog2.dismiss();
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // The picked image comes back to onActivityResult under GALLERY and is then
                    // sent to the cropper.
                    startActivityForResult(Intent.createChooser(intent, "Select Photo"), GALLERY);
                }
            });
            dialog2.findViewById(R.id.ll_camera).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog2.dismiss();
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes to the photo.jpg that onActivityResult reads back.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(getString(R.string.temp_file_path)));
                    // The camera is started only if some app can handle the capture intent;
                    // otherwise the tap does nothing after the dialog closes.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(intent, CAMERA);
                    }
                }
            });
            dialog2.show();
        } else if (this.pendingTool == 11) {
            showPanel("");
            if (!this.saved) {
                saveImage();
            } else {
                showSaveDialog();
            }
        }
        this.pendingTool = 0;
    }

    @Override
    @SuppressLint({"NewApi"})
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        View currentFocus = getCurrentFocus();
        if (currentFocus != null && (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_MOVE) && (currentFocus instanceof EditText)) {
            int[] location = new int[2];
            currentFocus.getLocationOnScreen(location);
            // Turns the screen position into the coordinates of the view's parent. Example: a view
            // at screen x 100 with left 20 and a touch at raw x 50 gives 50 + 20 - 100 = -30. That
            // is below left 20, so the touch is outside and the keyboard is hidden.
            float rawX = motionEvent.getRawX() + currentFocus.getLeft() - location[0];
            float rawY = motionEvent.getRawY() + currentFocus.getTop() - location[1];
            if (rawX < ((float) currentFocus.getLeft()) || rawX > ((float) currentFocus.getRight()) || rawY < ((float) currentFocus.getTop()) || rawY > ((float) currentFocus.getBottom())) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                assert inputMethodManager != null;
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
        // On a press, the focused field also loses focus when the touch is outside its visible
        // screen rectangle.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            View focusedView = getCurrentFocus();
            if (focusedView instanceof EditText) {
                Rect rect = new Rect();
                focusedView.getGlobalVisibleRect(rect);
                if (!rect.contains((int) motionEvent.getRawX(), (int) motionEvent.getRawY())) {
                    focusedView.clearFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    assert inputMethodManager != null;
                    assert currentFocus != null;
                    inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick does nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == FRAME_SELECT) {
                this.frameName = data.getStringExtra("frameName");
                StringBuilder sb = new StringBuilder();
                sb.append("file:///android_asset/frames/");
                sb.append(this.frameName);
                Picasso.get().load(Uri.parse(sb.toString())).into(this.frameImage);
            } else if (requestCode == GALLERY) {
                // Gallery picks are cropped to a fixed 1:1 square.
                CropImage.activity(Uri.parse(data.getDataString())).setGuidelines(CropImageView.Guidelines.ON_TOUCH).setAspectRatio(1, 1).setFixAspectRatio(true).start(this);
            } else if (requestCode == CAMERA) {
                File file = new File(Environment.getExternalStorageDirectory().getPath(), "photo.jpg");
                // Camera shots are cropped with a fixed aspect ratio, but no ratio is set here,
                // unlike the gallery branch.
                CropImage.activity(Uri.fromFile(file)).setGuidelines(CropImageView.Guidelines.ON_TOUCH).setFixAspectRatio(true).start(this);
            } else if (requestCode == CROP) {
                try {
                    // The cropped result is scaled by BitmapUtils.scaleToFit with a 150 by 150
                    // limit and added as a new selected layer. A failure is only printed, but the
                    // transition still plays.
                    this.imageUri = CropImage.getActivityResult(data).getUri();
                    addSticker(BitmapUtils.scaleToFit(MediaStore.Images.Media.getBitmap(getContentResolver(), this.imageUri), 150, 150));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppUtils.playTransition(this, 1);
            }
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Tool buttons store their tool number and start the ad step; the real work happens in
     * onAdFinished. Taps on the background views clear the selection. The brightness tool stores
     * 12, which no branch of onAdFinished handles.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                handleBack();
                return;
            case R.id.imgBrightness:
                this.pendingTool = 12;
                this.adBannerHelper.showAdIfDue("type", "tools");
                return;
            case R.id.imgEffect:
                this.pendingTool = 6;
                this.adBannerHelper.showAdIfDue("type", "tools");
                return;
            case R.id.imgFrame:
                this.pendingTool = 9;
                this.adBannerHelper.showAdIfDue("type", "tools");
                return;
            case R.id.imgImage:
                this.pendingTool = 10;
                this.adBannerHelper.showAdIfDue("type", "tools");
                return;
            case R.id.imgMask:
                this.pendingTool = 13;
                this.adBannerHelper.showAdIfDue("type", "tools");
                return;
            case R.id.imgQuotes:
                this.pendingTool = 5;
                this.adBannerHelper.showAdIfDue("type", "tools");
                return;
            case R.id.imgSticker:
                this.pendingTool = 8;
                this.adBannerHelper.showAdIfDue("type", "tools");
                return;
            case R.id.imgText:
                this.pendingTool = 4;
                this.adBannerHelper.showAdIfDue("type", "tools");
                return;
            case R.id.mainFrame:
                clearSelection();
                return;
            case R.id.master_frame:
                clearSelection();
                return;
            case R.id.rl_blank_space:
                clearSelection();
                return;
            case R.id.tv_next:
                // Clearing saved first makes onAdFinished write a new file, even after an earlier
                // save.
                this.saved = false;
                this.pendingTool = 11;
                this.adBannerHelper.showAdIfDue("type", "save");
                return;
            default:
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.layout_second_editor);
        // Decoded here and held in effectSample.
        this.effectSample = BitmapFactory.decodeResource(getResources(), R.drawable.effectimg);
        adBannerHelper = new AdManager(this, this);
        try {
            // An extra that is missing gives null here rather than throwing; the frame URL is then
            // built with "null" as its file name.
            this.frameName = getIntent().getStringExtra("master_frame");
            this.imageUri = getIntent().getParcelableExtra("uri");
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.tagFrame = (FrameLayout) findViewById(R.id.tagframe);
        this.stickerFrame = (FrameLayout) findViewById(R.id.frame_stickers);
        this.mainFrame = (FrameLayout) findViewById(R.id.mainFrame);
        this.mainFrame.setOnClickListener(this);
        this.gridView = (GridView) findViewById(R.id.gridView);
        this.gridView.setVisibility(View.GONE);
        this.stickerList = (RecyclerView) findViewById(R.id.recycler_view);
        this.stickerList.setVisibility(View.GONE);
        this.maskList = (RecyclerView) findViewById(R.id.recycler_masks);
        this.maskList.setVisibility(View.GONE);
        this.masterFrame = (RelativeLayout) findViewById(R.id.master_frame);
        this.masterFrame.setOnClickListener(this);
        loadPhoto();
        this.effectList = (RecyclerView) findViewById(R.id.recycler_Effect);
        this.effectList.setVisibility(View.GONE);
        findViewById(R.id.rl_blank_space).setOnClickListener(this);
        ImageView imageView = (ImageView) findViewById(R.id.imgSticker);
        imageView.setImageDrawable(createStateDrawable(R.drawable.menu_sticker_icon, R.drawable.menu_sticker_pressed_icon));
        imageView.setOnClickListener(this);
        ImageView imageView2 = (ImageView) findViewById(R.id.imgText);
        imageView2.setImageDrawable(createStateDrawable(R.drawable.menu_text_icon, R.drawable.menu_text_pressed_icon));
        imageView2.setOnClickListener(this);
        ImageView imageView3 = (ImageView) findViewById(R.id.imgMask);
        imageView3.setImageDrawable(createStateDrawable(R.drawable.menu_mask_icon, R.drawable.menu_mask_pressed_icon));
        imageView3.setOnClickListener(this);
        ImageView imageView4 = (ImageView) findViewById(R.id.imgEffect);
        imageView4.setImageDrawable(createStateDrawable(R.drawable.menu_effect_icon, R.drawable.menu_effect_pressed_icon));
        imageView4.setOnClickListener(this);
        ImageView imageView5 = (ImageView) findViewById(R.id.imgBrightness);
        imageView5.setImageDrawable(createStateDrawable(R.drawable.menu_bright_icon, R.drawable.menu_bright_pressed_icon));
        imageView5.setOnClickListener(this);
        ImageView imageView6 = (ImageView) findViewById(R.id.imgQuotes);
        imageView6.setImageDrawable(createStateDrawable(R.drawable.menu_quotes_icon, R.drawable.menu_quotes_pressed_icon));
        imageView6.setOnClickListener(this);
        ((ImageView) findViewById(R.id.imgFrame)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.imgImage)).setOnClickListener(this);
        findViewById(R.id.tv_next).setOnClickListener(this);
        this.frameImage = (ImageView) findViewById(R.id.iv_frame);
        StringBuilder sb = new StringBuilder();
        sb.append("file:///android_asset/frames/");
        sb.append(this.frameName);
        Picasso.get().load(Uri.parse(sb.toString())).into(this.frameImage);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        this.tagFrame.getLayoutParams().width = displayMetrics.widthPixels;
        try {
            // The photo is read again from the "uri" extra, apart from loadPhoto. If reading
            // fails, photoBitmap keeps its earlier value, which is null at this point, and that
            // value goes to scaleToFit.
            this.photoBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), this.imageUri);
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        this.photoBitmap = BitmapUtils.scaleToFit(this.photoBitmap, displayMetrics.widthPixels, displayMetrics.widthPixels);
        // Adds the photo as the first layer and selects it, so effects can be applied straight
        // away.
        addSticker(this.photoBitmap);
        findViewById(R.id.iv_back).setOnClickListener(this);
        EffectsAdapter effectsAdapter = new EffectsAdapter(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        this.effectList.setLayoutManager(linearLayoutManager);
        this.effectList.setAdapter(effectsAdapter);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_banner);
        // The banner is added only when AdManager returns a view.
        View bannerView = adBannerHelper.getBannerView("type", 2);
        if (bannerView != null) {
            linearLayout.addView(bannerView);
        }
    }

    /**
     * Horizontal list of sticker thumbnails built from drawable resources. A tap adds the matching
     * asset picture as a new layer and closes the panel.
     */
    public final class StickerListAdapter extends RecyclerView.Adapter {
        List<StickerItem> items;

        StickerListAdapter(List<StickerItem> list) {
            this.items = list;
        }

        @Override
        public final int getItemCount() {
            return this.items.size();
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            StickerItemViewHolder stickerItemViewHolder = (StickerItemViewHolder) viewHolder;
            StickerItem stickerItem = this.items.get(position);
            Picasso.get().load(stickerItem.drawableId).into(stickerItemViewHolder.image);
            stickerItemViewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The adapter position picks the file, so item 3 loads assets/stickers/3.png.
                    addSticker(loadAssetBitmap(SecondEditorActivity.this, "stickers/" + position + ".png"));
                    showPanel("");
                }
            });
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new StickerItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sticker_category_item_view, viewGroup, false));
        }

        public final class StickerItemViewHolder extends RecyclerView.ViewHolder {
            public ImageView image;

            StickerItemViewHolder(View view) {
                super(view);
                this.image = (ImageView) view.findViewById(R.id.imgSticker);
            }
        }
    }

    /**
     * Grid adapter whose item count is the number of entries in the assets folder named by the
     * integer; for example, 3 lists folder "3". If listing fails, the count stays 0 and the grid
     * is empty.
     */
    final class StickerAssetAdapter extends BaseAdapter {
        int assetFolder;
        private Context context;
        private int itemCount;
        private LayoutInflater inflater;

        final class AssetViewHolder {
            ImageView image;

            private AssetViewHolder() {
            }
        }

        StickerAssetAdapter(Context context, int i) {
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
            try {
                this.itemCount = context.getAssets().list(String.valueOf(i)).length;
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.assetFolder = i;
        }

        @Override
        public final int getCount() {
            return this.itemCount;
        }

        @Override
        public final Object getItem(int i) {
            return Integer.valueOf(this.itemCount);
        }

        @Override
        public final long getItemId(int i) {
            return (long) i;
        }

        /**
         * Reuses a recycled row through the holder kept in its tag, so findViewById runs only when
         * a row is first inflated.
         */
        @Override
        public final View getView(int i, View view, ViewGroup viewGroup) {
            AssetViewHolder assetViewHolder;
            if (view == null) {
                view = this.inflater.inflate(R.layout.sticker_category_item_view, viewGroup, false);
                assetViewHolder = new AssetViewHolder();
                assetViewHolder.image = (ImageView) view.findViewById(R.id.imgSticker);
                view.setTag(assetViewHolder);
            } else {
                assetViewHolder = (AssetViewHolder) view.getTag();
            }
            StringBuilder sb = new StringBuilder();
            sb.append("file:///android_asset/");
            sb.append(this.assetFolder);
            sb.append("/");
            sb.append(i);
            sb.append(".png");
            Picasso.get().load(Uri.parse(sb.toString())).into(assetViewHolder.image);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on item i adds assets/stickers/i.png as a new layer, whatever the
                    // folder, and closes the panels.
                    addSticker(loadAssetBitmap(SecondEditorActivity.this, "stickers/" + i + ".png"));
                    showPanel("");
                }
            });
            return view;
        }
    }
}
