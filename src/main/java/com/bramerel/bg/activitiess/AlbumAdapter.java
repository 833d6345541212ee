/*
 * Supplies grid cells that each show a thumbnail of one image file from an array of paths. getView
 * reuses or inflates a cell, reads the file's dimensions, picks a sample size from them and
 * decodes the reduced bitmap into the cell's image view.
 */
package com.bramerel.bg.activitiess;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bramerel.background.remover.eraser.touch.remove.editor.R;

public class AlbumAdapter extends BaseAdapter {

	private Activity activity;
	private String[] paths;
	/**
	 * Static, so every adapter shares it, and each constructor call replaces it with one from the
	 * newest activity.
	 */
	private static LayoutInflater inflater = null;
	Bitmap bitmap = null;

	public AlbumAdapter(Activity activity, String[] filepath) {
		this.activity = activity;
		paths = filepath;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		
		
		// A null path array gives an empty grid rather than an exception.
		return paths == null ? 0 : paths.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		if (vi == null)
			vi = inflater.inflate(R.layout.gridview_item, null);

		ImageView thumbImage = (ImageView) vi.findViewById(R.id.thumbImage);	
		  BitmapFactory.Options options = new BitmapFactory.Options();
          // This bounds-only pass fills outWidth and outHeight without allocating pixels, so the
          // sample size can be chosen before the real decode.
          options.inJustDecodeBounds = true;
          BitmapFactory.decodeFile(paths[position], options);
          // Calculate inSampleSize
          final int REQUIRED_HEIGHT = 200;
          final int REQUIRED_WIDTH = 220;
          int scale = 1;
          final int height = options.outHeight;
          final int width = options.outWidth;
          // Example: a 4000x3000 file is wider than tall, so scale = round(3000/200) = 15, while a
          // 210x180 file fits both limits and keeps scale 1.
          if (height > REQUIRED_HEIGHT || width > REQUIRED_WIDTH) {
              if (width > height) {
                  scale = Math.round((float) height / (float) REQUIRED_HEIGHT);
              } else {
                  scale = Math.round((float) width / (float) REQUIRED_WIDTH);
              }
          }
         options.inSampleSize = scale;
          options.inJustDecodeBounds = false;    
          bitmap = BitmapFactory.decodeFile(paths[position], options);
          thumbImage.setImageBitmap(bitmap);
          thumbImage.setScaleType(ImageView.ScaleType.FIT_XY);
          bitmap = null;
		return vi;
	}
}
