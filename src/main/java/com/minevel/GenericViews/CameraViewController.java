package com.minevel.GenericViews;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.minevel.Main.MainActivity;

import java.util.ArrayList;

/**
 * A camera preview inside a widget. snap takes a picture and shows it over the preview, so that
 * the widget's snapshot (WidgetViewController.continueSnap, called back here) holds it; hidepic
 * shows the live preview again.
 */
@SuppressWarnings("deprecation")
public class CameraViewController extends GenericViewController implements SurfaceHolder.Callback {

	private Camera camera = null;
	private ImageView pic = null;

	public CameraViewController(MainActivity parent, Intent dataIntent) {
		super(parent, dataIntent);
	}

	@Override
	public View initializeChild() {
		RelativeLayout container = new RelativeLayout(parentActivity);

		SurfaceView preview = new SurfaceView(parentActivity);
		preview.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		preview.getHolder().addCallback(this);
		container.addView(preview);

		pic = new ImageView(parentActivity);
		pic.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
		pic.setVisibility(GONE);
		container.addView(pic);
		return container;
	}

	@Override
	public void configureChild() {}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			if (camera != null)
				camera.release();
			camera = null;
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	// takes the picture, shows it and lets the widget continue its snapshot
	public void snap(ArrayList<String> args) {
		if (camera == null) {
			continueSnap();
			return;
		}
		camera.takePicture(null, null, new Camera.PictureCallback() {
			public void onPictureTaken(byte[] data, Camera cam) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				pic.setImageBitmap(bitmap);
				pic.setVisibility(VISIBLE);
				cam.startPreview();
				continueSnap();
			}
		});
	}

	private void continueSnap() {
		if (widgetParent != null)
			widgetParent.continueSnap(this);
	}

	// hides the picture taken, back to the live preview
	public void hidepic(ArrayList<String> args) {
		if (pic != null) {
			pic.setVisibility(GONE);
			pic.setImageBitmap(null);
		}
	}
}
