/*
 * Hosts the background-removal editing screen. onCreate takes the bitmap held in
 * Start.scaledBitmap, scales it to fit between the top and bottom bars, wraps it in an ImageEditor
 * view, and then wires up the controls in bindViews. A single onClick handles every button and the
 * editor view itself: it switches the editor's mode, toggles the erase and magic-wand panels, and
 * keeps the undo and redo buttons enabled or dimmed to match the editor's history. The next button
 * forwards the editor's image path to PositionActivity, and interstitial and banner ads are loaded
 * alongside.
 */
package com.bramerel.bg.activitiess;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.bramerel.background.remover.eraser.touch.remove.editor.R;

import eraser.image.editor.widget.view.ImageEditor;

public class EraserActivity extends Activity implements View.OnClickListener
{
    int availableHeight;
    double bitmapAspect;
    int bottomBarHeight;
    ImageView brushSize1Button;
    ImageView brushSize2Button;
    ImageView brushSize3Button;
    ImageView brushSize4Button;
    /**
     * Current background mode, 0 to 2 as handled by setBackgroundMode; the color button cycles it
     * with (colorMode + 1) % 3, so 0 follows 2.
     */
    int colorMode;
    ImageView colorButton;
    double density;
    /**
     * The fitted bitmap size computed in onCreate; screenWidth and availableHeight are the editor
     * view's size instead.
     */
    int scaledHeight;
    int screenWidth;
    double screenAspect;
    int scaledWidth;
    InterstitialAd interstitialAd;
    ImageView eraseButton;
    RelativeLayout eraserLayout;
    ImageView eraseSubButton;
    ImageView magicButton;
    RelativeLayout magicWandLayout;
    ImageView magicRemoveButton;
    ImageView magicRestoreButton;
    /**
     * Starts as the shared Start.scaledBitmap and is then replaced by the rescaled copy that is
     * passed to the editor.
     */
    private Bitmap sourceBitmap;
    SeekBar magicSeekBar;
    ImageView undoButton;
    ImageView redoButton;
    ImageEditor imageEditor;
    ImageView mirrorButton;
    RelativeLayout mainLayout;
    ImageView positionButton;
    ImageView nextButton;
    int topBarHeight;
    ImageView uneraseSubButton;
    
    public EraserActivity() {
        super();
        // onCreate never calls setBackgroundMode, so the first color-button tap moves straight to
        // mode 1 (white).
        this.colorMode = 0;
    }
    
    public void loadInterstitialAd() {
        (this.interstitialAd = new InterstitialAd(this)).setAdUnitId(this.getResources().getString(R.string.interstial_ad_unit_id));
        this.interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
    }
    
    // 0: pattern background, 1: white, 2: black; the color button shows the next mode
    public void setBackgroundMode(final int colorMode) {
        // Each case sets the main background and gives the color button the drawable of the
        // following mode. Any other value changes no view but is still stored in colorMode; the
        // next tap's (colorMode + 1) % 3 then brings it back into 0..2.
        switch (colorMode) {
            default: {
                break;
            }
            case 0: {
                this.mainLayout.setBackgroundResource(R.drawable.bg);
                this.colorButton.setBackgroundResource(R.drawable.white_drawable);
                break;
            }
            case 1: {
                this.mainLayout.setBackgroundColor(Color.WHITE);
                this.colorButton.setBackgroundResource(R.drawable.black_drawable);
                break;
            }
            case 2: {
                this.mainLayout.setBackgroundColor(Color.BLACK);
                this.colorButton.setBackgroundResource(R.drawable.transparent_drawable);
                break;
            }
        }
        this.colorMode = colorMode;
    }
    
    /**
     * Must run after imageEditor exists, because it reads the editor's redo state and sets this
     * activity as its click listener; onCreate calls it last for that reason.
     */
    public void bindViews() {
        (this.eraseButton = (ImageView)this.findViewById(R.id.eraseButton)).setOnClickListener(this);
        (this.magicButton = (ImageView)this.findViewById(R.id.magicButton)).setOnClickListener(this);
        (this.mirrorButton = (ImageView)this.findViewById(R.id.mirrorButton)).setOnClickListener(this);
        (this.positionButton = (ImageView)this.findViewById(R.id.positionButton)).setOnClickListener(this);
        (this.eraseSubButton = (ImageView)this.findViewById(R.id.erase_sub_button)).setOnClickListener(this);
        (this.uneraseSubButton = (ImageView)this.findViewById(R.id.unerase_sub_button)).setOnClickListener(this);
        (this.brushSize1Button = (ImageView)this.findViewById(R.id.brush_size_1_button)).setOnClickListener(this);
        (this.brushSize2Button = (ImageView)this.findViewById(R.id.brush_size_2_button)).setOnClickListener(this);
        (this.brushSize3Button = (ImageView)this.findViewById(R.id.brush_size_3_button)).setOnClickListener(this);
        (this.brushSize4Button = (ImageView)this.findViewById(R.id.brush_size_4_button)).setOnClickListener(this);
        (this.magicSeekBar = (SeekBar)this.findViewById(R.id.magic_seekbar)).setProgress(15);
        // The starting progress of 15 set above is not passed to the editor; the threshold reaches
        // the editor only when a drag ends or through resetMagicThreshold.
        this.magicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
            }
            
            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
            }
            
            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                // Work happens once per drag, on release, not on every progress step. In either
                // magic mode the new threshold is applied at once; in other modes it is only
                // stored. Example: dragging to 40 in magic-restore mode sets threshold 40, calls
                // magicRestore, then refresh.
                EraserActivity.this.imageEditor.setMagicThreshold(seekBar.getProgress());
                if (EraserActivity.this.imageEditor.getMode() == ImageEditor.MODE_MAGIC_REMOVE) {
                    EraserActivity.this.imageEditor.magicRemove();
                }
                else if (EraserActivity.this.imageEditor.getMode() == ImageEditor.MODE_MAGIC_RESTORE) {
                    EraserActivity.this.imageEditor.magicRestore();
                }
                EraserActivity.this.imageEditor.refresh();
            }
        });
        (this.magicRemoveButton = (ImageView)this.findViewById(R.id.magic_remove_button)).setOnClickListener(this);
        (this.magicRestoreButton = (ImageView)this.findViewById(R.id.magic_restore_button)).setOnClickListener(this);
        (this.nextButton = (ImageView)this.findViewById(R.id.nextButton)).setOnClickListener(this);
        (this.undoButton = (ImageView)this.findViewById(R.id.undoButton)).setOnClickListener(this);
        (this.redoButton = (ImageView)this.findViewById(R.id.redoButton)).setOnClickListener(this);
        // Only redo is refreshed here; the undo button keeps its layout state until the first
        // click reaches onClick.
        this.updateRedoState();
        this.imageEditor.setOnClickListener(this);
        this.eraserLayout = (RelativeLayout)this.findViewById(R.id.eraser_layout);
        this.magicWandLayout = (RelativeLayout)this.findViewById(R.id.magicWand_layout);
        // Erase is shown as selected at start, but the editor's own mode is not set here.
        this.eraseButton.setSelected(true);
        (this.colorButton = (ImageView)this.findViewById(R.id.colorButton)).setOnClickListener(this);
    }
    
    public void resetBrushSizeSelection() {
        this.brushSize1Button.setSelected(false);
        this.brushSize2Button.setSelected(false);
        this.brushSize3Button.setSelected(false);
        this.brushSize4Button.setSelected(false);
    }
    
    public void resetModeSelection() {
        this.eraseButton.setSelected(false);
        this.magicButton.setSelected(false);
        this.mirrorButton.setSelected(false);
        this.positionButton.setSelected(false);
    }
    
    public void resetMagicThreshold() {
        // The bar and the editor go to 0 together, so the visible slider and the stored threshold
        // agree.
        this.magicSeekBar.setProgress(0);
        this.imageEditor.setMagicThreshold(0);
    }
    
    public void resetEraseSelection() {
        this.eraseSubButton.setSelected(false);
        this.uneraseSubButton.setSelected(false);
    }
    
    public void resetMagicSelection() {
        this.magicRemoveButton.setSelected(false);
        this.magicRestoreButton.setSelected(false);
    }
    
    public void updateRedoState() {
        // Disabled buttons are also dimmed to 30% alpha so their state is visible; enabled ones
        // are fully opaque.
        if (this.imageEditor.canRedo()) {
            this.redoButton.setEnabled(true);
            this.redoButton.setAlpha(1.0f);
        }
        else {
            this.redoButton.setEnabled(false);
            this.redoButton.setAlpha(0.3f);
        }
    }
    
    public void updateUndoState() {
        if (this.imageEditor.canUndo()) {
            this.undoButton.setEnabled(true);
            this.undoButton.setAlpha(1.0f);
        }
        else {
            this.undoButton.setEnabled(false);
            this.undoButton.setAlpha(0.3f);
        }
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Shown only when loading has completed; a new ad request starts either way.
        if (this.interstitialAd.isLoaded()) {
            this.interstitialAd.show();
        }
        this.loadInterstitialAd();
    }
    
    @Override
    public void onClick(final View view) {
        // This refreshes undo/redo from the state before this click's action, or after a stroke or
        // magic tap when the click comes from imageEditor. The undo and redo cases refresh again
        // after acting.
        this.updateUndoState();
        this.updateRedoState();
        switch (view.getId()) {
            case R.id.colorButton: {
                // Cycles 0 → 1 → 2 → 0; e.g. from mode 2 (black) the next tap gives (2 + 1) % 3 =
                // 0, the pattern background.
                this.setBackgroundMode((this.colorMode + 1) % 3);
                break;
            }
            case R.id.eraseButton: {
                // The main erase button always resets to plain erase and selects the erase
                // sub-button, even if unerase was chosen before.
                this.imageEditor.setMode(ImageEditor.MODE_ERASE);
                // A repeat tap toggles the panel, and the magic panel is always closed, so at most
                // one panel is open.
                if (this.eraserLayout.getVisibility() == View.VISIBLE) {
                    this.eraserLayout.setVisibility(View.GONE);
                }
                else {
                    this.eraserLayout.setVisibility(View.VISIBLE);
                }
                this.magicWandLayout.setVisibility(View.GONE);
                this.resetModeSelection();
                this.resetEraseSelection();
                this.eraseSubButton.setSelected(true);
                this.eraseButton.setSelected(true);
                break;
            }
            case R.id.erase_sub_button: {
                this.imageEditor.setMode(ImageEditor.MODE_ERASE);
                this.resetEraseSelection();
                this.eraseSubButton.setSelected(true);
                break;
            }
            case R.id.unerase_sub_button: {
                this.imageEditor.setMode(ImageEditor.MODE_UNERASE);
                this.resetEraseSelection();
                this.uneraseSubButton.setSelected(true);
                break;
            }
            case R.id.magicButton: {
                // Opening the magic panel also drops the threshold to 0 and selects remove, so
                // each visit starts from remove at threshold 0.
                this.imageEditor.setMode(ImageEditor.MODE_MAGIC_REMOVE);
                if (this.magicWandLayout.getVisibility() == View.VISIBLE) {
                    this.magicWandLayout.setVisibility(View.GONE);
                }
                else {
                    this.magicWandLayout.setVisibility(View.VISIBLE);
                }
                this.eraserLayout.setVisibility(View.GONE);
                this.resetModeSelection();
                this.resetMagicSelection();
                this.resetMagicThreshold();
                this.magicRemoveButton.setSelected(true);
                this.magicButton.setSelected(true);
                break;
            }
            case R.id.magic_remove_button: {
                this.resetMagicSelection();
                this.magicRemoveButton.setSelected(true);
                // Switching between remove and restore resets the threshold too, so the slider
                // never carries a value over from the other mode.
                this.imageEditor.setMode(ImageEditor.MODE_MAGIC_REMOVE);
                this.resetMagicThreshold();
                break;
            }
            case R.id.magic_restore_button: {
                this.resetMagicSelection();
                this.magicRestoreButton.setSelected(true);
                this.imageEditor.setMode(ImageEditor.MODE_MAGIC_RESTORE);
                this.resetMagicThreshold();
                break;
            }
            case R.id.mirrorButton: {
                // Mirroring closes both panels but leaves the current mode and button selection as
                // they were.
                this.findViewById(R.id.eraser_layout).setVisibility(View.GONE);
                this.findViewById(R.id.magicWand_layout).setVisibility(View.GONE);
                this.imageEditor.mirror();
                break;
            }
            case R.id.nextButton: {
                final Intent intent = new Intent(this.getApplicationContext(), PositionActivity.class);
                // Only the path travels to PositionActivity; that screen is started first, and a
                // loaded interstitial may then cover it.
                intent.putExtra("imagePath", this.imageEditor.getImagePath());
                this.startActivity(intent);
                if (this.interstitialAd.isLoaded()) {
                    this.interstitialAd.show();
                }
                this.loadInterstitialAd();
                break;
            }
            case R.id.positionButton: {
                // Position mode closes both panels and clears only the four mode highlights; the
                // erase and magic sub-buttons keep their selection for when those panels reopen.
                this.imageEditor.setMode(ImageEditor.MODE_POSITION);
                this.findViewById(R.id.magicWand_layout).setVisibility(View.GONE);
                this.findViewById(R.id.eraser_layout).setVisibility(View.GONE);
                this.resetModeSelection();
                this.positionButton.setSelected(true);
                break;
            }
            case R.id.undoButton: {
                this.findViewById(R.id.eraser_layout).setVisibility(View.GONE);
                this.findViewById(R.id.magicWand_layout).setVisibility(View.GONE);
                // After undo, the undo button is re-checked inline with the same test
                // updateUndoState makes, and redo is refreshed since the undo may change it.
                this.imageEditor.undo();
                if (this.imageEditor.canUndo()) {
                    this.undoButton.setEnabled(true);
                    this.undoButton.setAlpha(1.0f);
                }
                else {
                    this.undoButton.setEnabled(false);
                    this.undoButton.setAlpha(0.3f);
                }
                this.updateRedoState();
                break;
            }
            case R.id.redoButton: {
                this.findViewById(R.id.eraser_layout).setVisibility(View.GONE);
                this.findViewById(R.id.magicWand_layout).setVisibility(View.GONE);
                this.imageEditor.redo();
                this.updateUndoState();
                this.updateRedoState();
                break;
            }
            case R.id.brush_size_1_button: {
                // Each size button passes one fixed offset to the editor (40, 60, 80 or 100 for
                // buttons 1 to 4) and leaves only the tapped button selected.
                this.resetBrushSizeSelection();
                this.imageEditor.setEraseOffset(40);
                this.brushSize1Button.setSelected(true);
                break;
            }
            case R.id.brush_size_2_button: {
                this.resetBrushSizeSelection();
                this.imageEditor.setEraseOffset(60);
                this.brushSize2Button.setSelected(true);
                break;
            }
            case R.id.brush_size_3_button: {
                this.resetBrushSizeSelection();
                this.imageEditor.setEraseOffset(80);
                this.brushSize3Button.setSelected(true);
                break;
            }
            case R.id.brush_size_4_button: {
                this.resetBrushSizeSelection();
                this.imageEditor.setEraseOffset(100);
                this.brushSize4Button.setSelected(true);
                break;
            }
        }
    }
    
    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_eraser);
        this.loadInterstitialAd();
        final AdView adView = (AdView)this.findViewById(R.id.adView1);
        adView.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
        this.getContentResolver();
        // The request is asynchronous, so onCreate goes on with setup at once without waiting for
        // the user's answer. Below API 23 nothing is asked, since the permission is granted at
        // install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
        }
        // Start.scaledBitmap must be non-null when this activity starts; otherwise getHeight below
        // throws.
        this.sourceBitmap = Start.scaledBitmap;
        this.mainLayout = (RelativeLayout)this.findViewById(R.id.mainLayout);
        this.density = this.getResources().getDisplayMetrics().density;
        // Bar heights are given in dp and turned into pixels. E.g. at density 3.0 they are 330 and
        // 180 px, so on a 1920 px tall screen the editor gets 1920 − 330 − 180 = 1410 px.
        this.topBarHeight = (int)(110.0 * this.density);
        this.bottomBarHeight = (int)(60.0 * this.density);
        this.screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        this.availableHeight = this.getResources().getDisplayMetrics().heightPixels - this.topBarHeight - this.bottomBarHeight;
        // Fit the bitmap into the area between the bars, keeping its aspect ratio
        this.screenAspect = this.availableHeight / (double)this.screenWidth;
        this.bitmapAspect = this.sourceBitmap.getHeight() / (double)this.sourceBitmap.getWidth();
        // A bitmap flatter than the area fills the width; otherwise it fills the height. Example
        // on a 1080×1410 area (aspect ≈1.31): a 1000×500 bitmap (0.5) becomes 1080×540, while a
        // 500×1000 bitmap (2.0) becomes 705×1410.
        if (this.bitmapAspect < this.screenAspect) {
            this.scaledWidth = this.screenWidth;
            this.scaledHeight = (int)(this.sourceBitmap.getHeight() / (double)this.sourceBitmap.getWidth() * this.scaledWidth);
        }
        else {
            this.scaledHeight = this.availableHeight;
            this.scaledWidth = (int)(this.sourceBitmap.getWidth() / (double)this.sourceBitmap.getHeight() * this.scaledHeight);
        }
        // The false filter flag scales without bilinear filtering; the editor then works on this
        // fitted copy, not on the shared original.
        this.sourceBitmap = Bitmap.createScaledBitmap(this.sourceBitmap, this.scaledWidth, this.scaledHeight, false);
        this.imageEditor = new ImageEditor(this, this.sourceBitmap, this.scaledWidth, this.scaledHeight, this.screenWidth, this.availableHeight);
        // The editor view takes the full area between the bars, which can be larger than the
        // bitmap in one direction.
        this.imageEditor.setLayoutParams(new ViewGroup.LayoutParams(this.screenWidth, this.availableHeight));
        this.mainLayout.addView(this.imageEditor);
        this.bindViews();
    }
}
