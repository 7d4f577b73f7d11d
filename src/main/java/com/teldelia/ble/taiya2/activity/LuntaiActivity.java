/*
 * Shows the status of one tyre chosen by the integer id extra: its title, picture, pressure,
 * temperature and a pressure gauge. onCreate binds the views and sets padding by screen
 * orientation. freshView reads the first row of the devices content provider, builds an alarm
 * title from the tyre's ir field and colours the views to match. freshView runs on every onResume,
 * on each onDataChange callback and on each onSettingChange, so the screen is rebuilt from the
 * provider each time.
 */
package com.teldelia.ble.taiya2.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldelia.ble.taiya2.R;
import com.teldelia.ble.taiya2.message.IOUtils;
import com.teldelia.ble.taiya2.provider.DevicesProvider;
import com.teldelia.ble.taiya2.service.BluetoothMultiService;
import com.teldelia.ble.taiya2.utils.DensityUtil;
import com.teldelia.ble.taiya2.utils.Utils;
import com.teldelia.ble.taiya2.view.SeekImageView;
import com.teldelia.ble.taiya2.vo.Tyre;
import com.teldelia.libs.classtool.ByteUtils;

import java.util.HashMap;

public class LuntaiActivity extends OtherBaseActivity {
	
	private RelativeLayout lunzik_rl;
	private RelativeLayout set_rl;
	private SeekImageView seekimage;
	/**
	 * Tyre position from the launching intent; 1 to 4 select a title and image in freshView, and
	 * the default 0 matches none of those cases.
	 */
	private int id = 0;
	private EditText carlunzi1;
	private TextView barvalue1;//胎压
	private TextView unittaiya1;
	private TextView unittemp1;
	private TextView  tempra1;
	private ImageView imageView1;//画面
	/**
	 * Maps an alarm text to the tyre labels joined with "、". It is cleared at the start of each
	 * freshView, and its size decides whether the title shows alarms or just the tyre label.
	 */
	HashMap<String,String> titlecon = new HashMap<String, String>();
	private int taiyavalue=5;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lunzik);
		id = getIntent().getIntExtra("id", 0);

		carlunzi1 = findViewById(R.id.title);
		barvalue1=findViewById(R.id.barvalue1);
		
		unittaiya1=findViewById(R.id.unittaiya1);
		unittemp1=findViewById(R.id.unittemp1);
		
		
		tempra1=findViewById(R.id.tempra1);
	
		seekimage = findViewById(R.id.seekimage);
		imageView1 = findViewById(R.id.imageView1);
		lunzik_rl = findViewById(R.id.lunzik_rl);
		set_rl = findViewById(R.id.set_rl);
		
		// The idle handler returns false, so it is removed after its first run and initIco is
		// called once, after the message queue first goes idle.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				initIco();
				return false;
			}
		});
		//根据屏幕方向来调整界面
		int screenOrientation = getResources().getConfiguration().orientation;
		// Landscape gets a wide 70 dp left padding and gives set_rl zero height with weight 0.6,
		// so its height comes from its weight share in a LinearLayout parent. Portrait keeps
		// set_rl's layout params, and any other orientation changes nothing.
		if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			int l1 = DensityUtil.dip2px(this, 70);
			int t2 = DensityUtil.dip2px(this, 20);
			int r3 = DensityUtil.dip2px(this, 20);
			int b4 = DensityUtil.dip2px(this, 2);
			lunzik_rl.setPadding(l1,t2,r3,b4);//设置左上右下
			lunzik_rl.setPadding(l1,t2,r3,b4);//设置左上右下
			lunzik_rl.setPadding(l1,t2,r3,b4);//设置左上右下
			lunzik_rl.setPadding(l1,t2,r3,b4);//设置左上右下
		
			LinearLayout.LayoutParams param1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 0.6f);  
			set_rl.setLayoutParams(param1);

		}else if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
			int l1 = DensityUtil.dip2px(this, 20);
			int t2 = DensityUtil.dip2px(this, 20);
			int r3 = DensityUtil.dip2px(this, 20);
			int b4 = DensityUtil.dip2px(this, 30);
			lunzik_rl.setPadding(l1,t2,r3,b4);//设置左上右下
			lunzik_rl.setPadding(l1,t2,r3,b4);//设置左上右下
			lunzik_rl.setPadding(l1,t2,r3,b4);//设置左上右下
			lunzik_rl.setPadding(l1,t2,r3,b4);//设置左上右下
		}
	}
	/**
	 * 初始化ico
	 */
	protected void initIco() {
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onResume() {
		super.onResume();
		freshView();
	}
	/**
	 * If the provider returns no row, only the title text, image and unit texts change, and the
	 * previous values stay on screen. Only the first row is read, and the cursor is closed
	 * afterwards.
	 */
	private void freshView() {
		titlecon.clear();
		switch (id) {
		case 1:
			carlunzi1.setText(R.string.carlunzi1);
			imageView1.setImageResource(R.drawable.left_top_tire_abnormal3x);
			break;
		case 2:
			carlunzi1.setText(R.string.carlunzi2);
			imageView1.setImageResource(R.drawable.rig_top_tire_abnormal3x);
			break;
		case 3:
			carlunzi1.setText(R.string.carlunzi3);
			imageView1.setImageResource(R.drawable.left_bottom_tire_abnormal3x);
			break;
		case 4:
			carlunzi1.setText(R.string.carlunzi4);
			imageView1.setImageResource(R.drawable.rig_bottom_tire_abnormal3x);
			break;
		}
		
		unittaiya1.setText(Utils.getUnitTaiya());
		unittemp1.setText(Utils.getUnitTemp());
		
		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(DevicesProvider.DevicesColumns.CONTENT_URI,
				null, null, null, null);
		carlunzi1.setTextColor(Color.WHITE);
		if (cursor.moveToNext()) {
			Tyre tyre = IOUtils.getTyre(cursor, id);
			
			byte ir = (byte) tyre.getIr();
			// The four values are only tested against 1 and 0 below: ir1 and ir2 together select
			// the pressure alarms, while ir3 and ir4 each raise one alarm on their own.
			int ir1 = ByteUtils.byteToInt(ir, 1);
			int ir2 = ByteUtils.byteToInt(ir, 2);
			int ir3 = ByteUtils.byteToInt(ir, 3);
			int ir4 = ByteUtils.byteToInt(ir, 4);

			String irt;
			// Each alarm check follows the same pattern: it starts or extends the label list under
			// the alarm's text and turns the title common_select_back7. The checks are
			// independent, so several alarms can be active at once; for example, ir1=1, ir2=1,
			// ir3=1 adds both the R.string.ir3 and R.string.ir4 entries.
			if (ir1 == 1 && ir2 == 0) {//气压高
				irt = getResources().getString(R.string.ir1);
				
				String labels = titlecon.get(irt);
				if (TextUtils.isEmpty(labels)) {
					labels = Utils.getLT(this, id);
				} else {
					labels = labels + "、" + Utils.getLT(this, id);
				}
				titlecon.put(irt, labels);
				carlunzi1.setTextColor(getResources().getColor(
						R.color.common_select_back7));
				
				
				
			}
			if (ir1 == 0 && ir2 == 1) {//气压低
				irt = getResources().getString(R.string.ir2);
				
				String labels = titlecon.get(irt);
				if (TextUtils.isEmpty(labels)) {
					labels = Utils.getLT(this, id);
				} else {
					labels = labels + "、" + Utils.getLT(this, id);
				}
				titlecon.put(irt, labels);
				carlunzi1.setTextColor(getResources().getColor(
						R.color.common_select_back7));

			}
			
			
			
			
			if (ir1 == 1 && ir2 == 1) {//爆胎
				irt = getResources().getString(R.string.ir3);
				
				String labels = titlecon.get(irt);
				if (TextUtils.isEmpty(labels)) {
					labels = Utils.getLT(this, id);
				} else {
					labels = labels + "、" + Utils.getLT(this, id);
				}
				titlecon.put(irt, labels);
				carlunzi1.setTextColor(getResources().getColor(
						R.color.common_select_back7));

			}
			if (ir3 == 1) {//慢漏气
				irt = getResources().getString(R.string.ir4);
				String labels = titlecon.get(irt);
				if (TextUtils.isEmpty(labels)) {
					labels = Utils.getLT(this, id);
				} else {
					labels = labels + "、" + Utils.getLT(this, id);
				}
				titlecon.put(irt, labels);
				carlunzi1.setTextColor(getResources().getColor(
						R.color.common_select_back7));
			}
			
			
			
			
			
			// Only this check also colours the temperature value and unit. The else branch resets
			// them to white, because freshView runs repeatedly and would otherwise keep an old
			// alarm colour.
			if (ir4 == 1) {//温度
				irt = getResources().getString(R.string.ir5);
				String labels = titlecon.get(irt);
				if (TextUtils.isEmpty(labels)) {
					labels = Utils.getLT(this, id);
				} else {
					labels = labels + "、" + Utils.getLT(this, id);
				}
				titlecon.put(irt, labels);
				carlunzi1.setTextColor(getResources().getColor(
						R.color.common_select_back7));
				tempra1.setTextColor(getResources().getColor(
						R.color.common_select_back7));
				unittemp1.setTextColor(getResources().getColor(
						R.color.common_select_back7));
			} else {
				tempra1.setTextColor(Color.WHITE);
				unittemp1.setTextColor(Color.WHITE);
				
				
			}
			
			// With no alarm the title is just the Utils.getLT label, whatever the connection
			// state; otherwise it is the text Utils.get2HashMap builds from the map.
			if (titlecon.size() == 0) {
				
				if (BluetoothMultiService.isconnect){
					carlunzi1.setText(Utils.getLT(this, id));
				}else{
					carlunzi1.setText(Utils.getLT(this, id));
				}
			} else {
				carlunzi1.setText(Utils.get2HashMap(titlecon, false));
			}
			
			
			
			// low is true unless exactly one of ir1 and ir2 is 1, so the pressure value is
			// highlighted only in those two cases; for example, ir1=1, ir2=1 leaves it white.
			boolean low=!( ir1 == 1 && ir2 == 0|| ir1 == 0 && ir2 == 1);
			if (low) {
				barvalue1.setTextColor(Color.WHITE);
				unittaiya1.setTextColor(Color.WHITE);
			}else{
				barvalue1.setTextColor(getResources().getColor(
						R.color.common_select_back7));
				unittaiya1.setTextColor(getResources().getColor(
						R.color.common_select_back7));
			}

			barvalue1.setText(Utils.getTaiyaValue(tyre.getTy()));
			tempra1.setText(Utils.getTemValue(tyre.getTw()));			
			
			int ty=tyre.getTy();
			// ty is clamped to 0..42 so the progress stays within 0..100; the pressure text above
			// uses the unclamped value.
			if(ty<0){
				ty=0;
			}else if(ty>42){
				ty=42;
			}
			
			
			// The scale truncates: ty=21 gives 50, ty=10 gives 23 (from 23.8), and ty=50 is
			// clamped to 42 and gives 100.
			int curvalue = (int) ((ty*1.0 / 42) * 100);
			seekimage.setProgress(curvalue);

		}
		cursor.close();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * The changed URI is ignored; any change to observed data triggers a full refresh.
	 */
	@Override
	public void onDataChange(Uri changeUri) {
		freshView();
	}
	@Override
	public Context getContext() {
		return this;
	}
	/**
	 * Called from the base class's receiver on the setting-change broadcast, so units and values
	 * are re-read.
	 */
	@Override
	protected void onSettingChange() {
		freshView();
	}
}
