/*
 * Changes a progress drawable so its bitmaps are tiled across the bar, walking layer lists
 * recursively. Each layer keeps its id, and only the progress and secondary progress layers are
 * clipped to the level, so the background always shows whole. A bitmap becomes a shape drawable
 * painted with a repeating bitmap shader; any other drawable is returned unchanged.
 */
package com.tencent.q5.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.view.Gravity;

public class WidgetUtil {

	/**
	 * Makes a progress drawable as ProgressBar does for its own: each bitmap is repeated across the
	 * bar inside the shape (rounded corners when shape is null), and in a layer list the progress
	 * and secondary progress layers are clipped to the level. clip clips a single drawable.
	 */
	public static Drawable tileify(Drawable drawable, boolean clip, Shape shape) {
		if (drawable instanceof LayerDrawable) {
			LayerDrawable layers = (LayerDrawable) drawable;
			int n = layers.getNumberOfLayers();
			Drawable[] tiled = new Drawable[n];
			for (int i = 0; i < n; i++) {
				// The id decides the clip flag passed down, so the caller's clip argument does not
				// reach the layers.
				int id = layers.getId(i);
				tiled[i] = tileify(layers.getDrawable(i), id == android.R.id.progress
						|| id == android.R.id.secondaryProgress, shape);
			}
			LayerDrawable result = new LayerDrawable(tiled);
			for (int i = 0; i < n; i++)
				result.setId(i, layers.getId(i));
			return result;
		}
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			float r = 5;
			// The eight values are the x and y radii of the four corners, 5 pixels each.
			ShapeDrawable tile = new ShapeDrawable(shape != null ? shape
					: new RoundRectShape(new float[] { r, r, r, r, r, r, r, r }, null, null));
			// Repeats the bitmap across the width and clamps it in height, so the edge rows
			// stretch to fill a taller bar.
			tile.getPaint().setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP));
			// Clipped from the left, the shown width follows the level: 5000 of 10000 shows the
			// left half.
			return clip ? new ClipDrawable(tile, Gravity.LEFT, ClipDrawable.HORIZONTAL) : tile;
		}
		return drawable;
	}
}
