/*
 * First-run guide that pages through four full-screen images in an ImageSwitcher with horizontal
 * swipes. The image set and the enter button image depend on the stored language, and the stored
 * value 3 is first resolved from the device locale through getLanguage. The enter button is shown
 * only on the last image. Tapping it sets a flag in the "initconfig" preferences, starts
 * HomeActivity and finishes this screen.
 */
package com.teldelia.ble.taiya2.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.teldelia.ble.taiya2.ExampleApplication;
import com.teldelia.ble.taiya2.R;

import java.util.Locale;

public class WelcomActivity extends Activity implements ViewSwitcher.ViewFactory,
		View.OnTouchListener {

	private int[] imgIds;
	/**
	 * Index into imgIds, kept between 0 and imgIds.length - 1 by the swipe checks in onTouch.
	 */
	private int currentPosition = 0;
	private ImageSwitcher mImageSwitcher;
	private ImageView imageView1;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Maps the default locale's country to a language index: CN gives 0, TW and HK give 1, US
	 * gives 2, and every other country, for example GB, also gives 1.
	 */
	public int getLanguage() {
		int i;
		String country = Locale.getDefault().getCountry();
		if (country.equals("CN")) {
			i = 0;
		} else {
			if (country.equals("TW") || country.equals("HK")) {
				i = 1;

			} else {
				if (country.equals("US")) {
					i = 2;
				} else
					i = 1;
			}
		}

		return i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		int language = ExampleApplication.getInstance().getIntValue(
				"LANGUAGE");
		if (language == 3) {
			language = getLanguage();
		}
		// Any value outside 0 to 2 uses the same images as case 1.
		switch (language) {
		case 0:
			imgIds = new int[] { R.drawable.iphone5_13x, R.drawable.iphone5_23x,
					R.drawable.iphone5_33x, R.drawable.iphone5_43x };
			break;
		case 1:
			imgIds = new int[] { R.drawable.t_iphone5_13x, R.drawable.t_iphone5_23x,
					R.drawable.t_iphone5_33x, R.drawable.t_iphone5_43x };
			break;
		case 2:
			imgIds = new int[] { R.drawable.e_iphone5_13x, R.drawable.e_iphone5_23x,
					R.drawable.e_iphone5_33x, R.drawable.e_iphone5_43x };
			break;

		default:
			imgIds = new int[] { R.drawable.t_iphone5_13x, R.drawable.t_iphone5_23x,
					R.drawable.t_iphone5_33x, R.drawable.t_iphone5_43x };
			break;

		}

		imageView1 = findViewById(R.id.imageView1);
		// Values outside 0 to 2 leave the button image set by the layout.
		switch (language) {
		case 0:
			imageView1.setImageResource(R.drawable.enter_btn_3x);
			break;
		case 1:
			imageView1.setImageResource(R.drawable.enter_btn_3x_t);
			break;
		case 2:
			imageView1.setImageResource(R.drawable.enter_btn_3x_e);
			break;

		}

		imageView1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences preferences = getSharedPreferences(
						"initconfig", MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				// commit writes the flag synchronously, before HomeActivity starts.
				editor.putBoolean("initvalue", true);
				editor.commit();
				Intent intent = new Intent(WelcomActivity.this,
						HomeActivity.class);
				startActivity(intent);
				finish();
			}
		});
		// Hidden until the user reaches the last image.
		imageView1.setVisibility(View.GONE);
		mImageSwitcher = findViewById(R.id.imageSwitcher1);
		// The factory must be set before setImageResource, because the switcher creates its image
		// views through makeView.
		mImageSwitcher.setFactory(this);
		mImageSwitcher.setOnTouchListener(this);
		mImageSwitcher.setImageResource(imgIds[currentPosition]);
	}

	@Override
	public View makeView() {
		ImageView i = new ImageView(this);
		i.setBackgroundColor(Color.BLACK);
		i.setScaleType(ImageView.ScaleType.CENTER_CROP);
		i.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

		return i;
	}

	/**
	 * X position saved on ACTION_DOWN and compared on ACTION_UP. Only the direction counts, with
	 * no minimum distance, and equal positions do nothing.
	 */
	private float downX;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			break;

		case MotionEvent.ACTION_UP:
			float lastX = event.getX();
			if (lastX > downX) {// 向右滑
				if (currentPosition > 0)
				{ 
				 
					mImageSwitcher.setInAnimation(AnimationUtils
							.loadAnimation(getApplication(), R.anim.left_in));
					mImageSwitcher.setOutAnimation(AnimationUtils
							.loadAnimation(getApplication(), R.anim.right_out));
					currentPosition--;

					// The button is shown only on the last index. With four images, position 3
					// gives 3 + 1 < 4 as false, so the button is visible.
					if (currentPosition + 1 < imgIds.length)
						imageView1.setVisibility(View.GONE);
					else
						imageView1.setVisibility(View.VISIBLE);
					mImageSwitcher.setImageResource(imgIds[currentPosition
							% imgIds.length]);
				} else {
					// At the first image, a toast is shown instead of paging.
					Toast.makeText(getApplication(), "已经是第一张", Toast.LENGTH_SHORT)
							.show();
				}
			}

			if (lastX < downX) {// 向左滑
				if (currentPosition < imgIds.length - 1) {
					mImageSwitcher.setInAnimation(AnimationUtils
							.loadAnimation(getApplication(), R.anim.right_in));
					mImageSwitcher.setOutAnimation(AnimationUtils
							.loadAnimation(getApplication(), R.anim.left_out));
					currentPosition++;

					if (currentPosition + 1 < imgIds.length)
						imageView1.setVisibility(View.GONE);
					else
						imageView1.setVisibility(View.VISIBLE);
					mImageSwitcher.setImageResource(imgIds[currentPosition]);
				} else {
					// Swiping left on the last image only makes the button visible again.
					imageView1.setVisibility(View.VISIBLE);
				}
			}
			break;
		}
		// Returning true consumes ACTION_DOWN. Without that, the view would not receive the
		// ACTION_UP that the swipe logic needs.
		return true;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
