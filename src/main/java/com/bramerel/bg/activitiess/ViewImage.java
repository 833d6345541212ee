/*
 * Shows one image, chosen by the "position" extra, from a list of file paths passed in the
 * launching intent, under an ad banner. The delete button removes that file and returns to
 * AlbumActivity. The share button saves the decoded bitmap to the media store and offers the
 * resulting Uri in a send chooser.
 */
package com.bramerel.bg.activitiess;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.bramerel.background.remover.eraser.touch.remove.editor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ViewImage extends Activity {

	ImageView fullImageView, deleteView, shareView;
	String filePaths[];
	File imageFile;
	Bitmap bitmap;
	int position;
	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_image);

		adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		deleteView = (ImageView) findViewById(R.id.delete);
		shareView = (ImageView) findViewById(R.id.share);
		Intent i = getIntent();
		// Requires a "position" extra and a "filepath" array that this position indexes; without
		// them these lines or the decode below throw.
		position = i.getExtras().getInt("position");
		filePaths = i.getStringArrayExtra("filepath");

		TextView imagetext = (TextView) findViewById(R.id.imagetext);
		fullImageView = (ImageView) findViewById(R.id.full_image_view);
		// Decodes at full resolution, and the share handler reuses this same bitmap.
		bitmap = BitmapFactory.decodeFile(filePaths[position]);
		fullImageView.setImageBitmap(bitmap);
		deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				imageFile = new File(filePaths[position]);
				imageFile.delete();
				// Starting AlbumActivity anew and finishing this one stops the back button from
				// returning to a view of the deleted file.
				Intent intent = new Intent(ViewImage.this, AlbumActivity.class);
				startActivity(intent);
				ViewImage.this.finish();
			}
		});

		shareView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Bitmap image = bitmap;
				// Also writes a PNG copy to temp/temp.png on external storage, overwriting it on
				// each share.
				File root = Environment.getExternalStorageDirectory(); 
				File dir = new File(root.getAbsolutePath() + "/temp/");
				dir.mkdirs();
				File file = new File(dir, "temp.png");
				try {
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("image/jpeg");
					OutputStream fOut = new FileOutputStream(file);
					image.compress(Bitmap.CompressFormat.PNG, 100, fOut);
					Uri m = Uri.parse(MediaStore.Images.Media.insertImage(
							ViewImage.this.getContentResolver(), image, "title",
							null));
					fOut.flush();
					fOut.close();
					// The shared stream is the media store Uri, not the temp file, and any failure
					// in this block is only printed.
					shareIntent.putExtra(Intent.EXTRA_STREAM, m);
					startActivity(Intent.createChooser(shareIntent, "temp"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
