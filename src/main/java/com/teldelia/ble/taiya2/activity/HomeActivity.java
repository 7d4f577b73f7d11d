/*
 * Shows a four-tyre dashboard. On start it reads a saved first-run flag: when the flag is false it
 * hands off to a welcome screen, and otherwise it inflates the layout, binds BluetoothMultiService
 * and asks for Bluetooth to be turned on. onDataChange reads the first row of the devices content
 * provider and passes one Tyre per position to freshView in order 1 to 4. freshView fills each
 * panel, collects alarm labels and colours the title. A broadcast receiver tracks the service
 * stopping and connection-state changes, and offers a reconnect dialog when a device drops.
 */
package com.teldelia.ble.taiya2.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldelia.ble.taiya2.ExampleApplication;
import com.teldelia.ble.taiya2.MessageManager;
import com.teldelia.ble.taiya2.R;
import com.teldelia.ble.taiya2.message.IOUtils;
import com.teldelia.ble.taiya2.provider.DevicesProvider;
import com.teldelia.ble.taiya2.service.BluetoothMultiService;
import com.teldelia.ble.taiya2.utils.BluetoothDeviceVo;
import com.teldelia.ble.taiya2.utils.DensityUtil;
import com.teldelia.ble.taiya2.utils.Utils;
import com.teldelia.ble.taiya2.view.BatteryView;
import com.teldelia.ble.taiya2.vo.BleDevice;
import com.teldelia.ble.taiya2.vo.Tyre;
import com.teldelia.libs.classtool.ByteUtils;

import java.util.HashMap;

public class HomeActivity extends MainBaseActivity implements
		View.OnClickListener {
	/**
	 * Request code for SettingActivity; onActivityResult has no case for it, so that result only
	 * reaches the superclass.
	 */
	public static final int OPENSET = 0;
	/**
	 * Request code for the system enable-Bluetooth prompt, matched in onActivityResult.
	 */
	private static final int REQUEST_ENABLE_BT = 3;
	/**
	 * Request code for Exit_Activity; onActivityResult also compares the result code with this
	 * same number, so this screen finishes only when Exit_Activity returns 101.
	 */
	private static final int REQUEST_EXIT = 101;
	private ImageView settingbtn;// 设置按钮
	/**
	 * Despite its name, clicks open a chooser between ID setting and ChangeActivity rather than
	 * leaving the app.
	 */
	private ImageView exitbtn;// 发射信号按钮(匹配传感器和左前、右前、左后、右后)

	private CheckBox settingvoicebtn;// 语音开关
	// 电池控件
	private BatteryView battery_topmenu;

	// 底部左前
	private ImageView imageView1;// 电池
	private TextView barvalue1;// 胎压
	private TextView tempra1;// 温度
	/**
	 * The unit labels are rewritten from Utils.getUnitTaiya and Utils.getUnitTemp on every
	 * onDataChange, so a unit change shows on the next refresh.
	 */
	private TextView unittaiya1;
	private TextView unittemp1;
	// 底部右前
	private ImageView imageView2;// 电池
	private TextView barvalue2;// 胎压
	private TextView tempra2;// 温度
	private TextView unittaiya2;
	private TextView unittemp2;
	// 底部左后
	private ImageView imageView3;// 电池
	private TextView barvalue3;// 胎压
	private TextView tempra3;// 温度
	private TextView unittaiya3;
	private TextView unittemp3;

	// 底部右后
	private ImageView imageView4;// 电池
	private TextView barvalue4;// 胎压
	private TextView tempra4;// 温度
	private TextView unittaiya4;
	private TextView unittemp4;

	// title
	private EditText title;// 设置提示文字
	private ImageView carico;

	/**
	 * Reconnect dialog currently on screen, or null. onConnectDis builds one only while this is
	 * null, the receiver dismisses it on reconnect, and its dismiss listener resets it.
	 */
	private AlertDialog dialog;

	/**
	 * First-run flag from the "initconfig" preferences. onDestroy also uses it to decide whether a
	 * service binding exists to undo.
	 */
	boolean init = false;
	/**
	 * Tyre panels 1 to 4. Clicks open LuntaiActivity with the same number, and freshView sets
	 * their background to the normal or alarm colour.
	 */
	private RelativeLayout rel1;
	private RelativeLayout rel2;
	private RelativeLayout rel3;
	private RelativeLayout rel4;

	// 左边布局
	private RelativeLayout home_leftfont_rl;
	/**
	 * Left-side containers whose padding depends on orientation.
	 */
	private RelativeLayout home_leftrear_rl;
	// 右边布局
	private RelativeLayout home_rightfont_rl;
	/**
	 * Right-side containers, padded together with the left ones.
	 */
	private RelativeLayout home_rightrear_rl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The receiver is registered before the first-run branch, so it exists on both paths and
		// onDestroy can always unregister it.
		super.onCreate(savedInstanceState);
		// 获取config的值
		SharedPreferences sp = getSharedPreferences("initconfig",
				Activity.MODE_PRIVATE);
		// 从sharedPreferences里面获取数据，不能够存在创建一个
		init = sp.getBoolean("initvalue", false);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.teldelia.ble.taiya.connectstate_change");
		filter.addAction("com.teldelia.ble.taiya.service.bluetoothmultiservice.ondestroy");
		registerReceiver(receiver, filter);
		// Calling finish inside onCreate makes the framework skip onStart and onResume, so
		// onDataChange never touches the views left unset on this path.
		if (!init) {
			Intent intent = new Intent(this, WelcomActivity.class);
			startActivity(intent);
			finish();
		} else {
			setContentView(R.layout.activity_main);
			initView();

			Intent homeIntent = new Intent(HomeActivity.this,
					BluetoothMultiService.class);
			// The binding completes asynchronously. Until onServiceConnected runs, homeService is
			// null, and onResume skips the reconnect.
			bindService(homeIntent, HomeConnection, BIND_AUTO_CREATE);

			// May finish the activity when there is no adapter, or start the enable prompt whose
			// answer arrives in onActivityResult.
			initBluetooth();
			// Landscape uses 20, 2, 20, 2 dp for left, top, right and bottom, and portrait uses
			// 20, 20, 20, 30 dp, converted by DensityUtil.dip2px. Any other orientation value gets
			// no padding here.
			int orientation = getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				int padding_left = DensityUtil.dip2px(this, 20);
				int padding_top = DensityUtil.dip2px(this, 2);
				int padding_right = DensityUtil.dip2px(this, 20);
				int padding_bottom = DensityUtil.dip2px(this, 2);
				// 底部左前 1
				home_leftfont_rl.setPadding(padding_left, padding_top,
						padding_right, padding_bottom);
				// 底部左后 3
				home_leftrear_rl.setPadding(padding_left, padding_top,
						padding_right, padding_bottom);
				// 底部右前 2
				home_rightfont_rl.setPadding(padding_left, padding_top,
						padding_right, padding_bottom);
				// 底部右后 4
				home_rightrear_rl.setPadding(padding_left, padding_top,
						padding_right, padding_bottom);
			} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				int padding_left = DensityUtil.dip2px(this, 20);
				int padding_top = DensityUtil.dip2px(this, 20);
				int padding_right = DensityUtil.dip2px(this, 20);
				int padding_bottom = DensityUtil.dip2px(this, 30);
				// 底部左前 1
				home_leftfont_rl.setPadding(padding_left, padding_top,
						padding_right, padding_bottom);
				// 底部左后 3
				home_leftrear_rl.setPadding(padding_left, padding_top,
						padding_right, padding_bottom);
				// 底部右前 2
				home_rightfont_rl.setPadding(padding_left, padding_top,
						padding_right, padding_bottom);
				// 底部右后 4
				home_rightrear_rl.setPadding(padding_left, padding_top,
						padding_right, padding_bottom);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the same padding as onCreate; here every orientation other than landscape gets
		// the portrait values.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			int padding_left = DensityUtil.dip2px(this, 20);
			int padding_top = DensityUtil.dip2px(this, 2);
			int padding_right = DensityUtil.dip2px(this, 20);
			int padding_bottom = DensityUtil.dip2px(this, 2);
			// 底部左前 1
			home_leftfont_rl.setPadding(padding_left, padding_top,
					padding_right, padding_bottom);
			// 底部左后 3
			home_leftrear_rl.setPadding(padding_left, padding_top,
					padding_right, padding_bottom);
			// 底部右前 2
			home_rightfont_rl.setPadding(padding_left, padding_top,
					padding_right, padding_bottom);
			// 底部右后 4
			home_rightrear_rl.setPadding(padding_left, padding_top,
					padding_right, padding_bottom);
		} else {
			int padding_left = DensityUtil.dip2px(this, 20);
			int padding_top = DensityUtil.dip2px(this, 20);
			int padding_right = DensityUtil.dip2px(this, 20);
			int padding_bottom = DensityUtil.dip2px(this, 30);
			// 底部左前 1
			home_leftfont_rl.setPadding(padding_left, padding_top,
					padding_right, padding_bottom);
			// 底部左后 3
			home_leftrear_rl.setPadding(padding_left, padding_top,
					padding_right, padding_bottom);
			// 底部右前 2
			home_rightfont_rl.setPadding(padding_left, padding_top,
					padding_right, padding_bottom);
			// 底部右后 4
			home_rightrear_rl.setPadding(padding_left, padding_top,
					padding_right, padding_bottom);
		}
	}

	/**
	 * Asks whether to reconnect a device that dropped. The dialog is built and shown only while
	 * the field is null. The dismiss listener clears it, so a later drop asks again.
	 */
	protected void onConnectDis(final BluetoothDeviceVo device) {
		if (dialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Each text picks one of three resource sets by language: 0 takes the first, 1 the
			// second, and any other value the third.
			builder.setMessage(language == 0 ? R.string.dialogx1
					: (language == 1) ? R.string.dialogx1ch
							: R.string.dialogx1en);
			builder.setTitle(language == 0 ? R.string.dialog1
					: (language == 1) ? R.string.dialog1ch : R.string.dialog1en);
			builder.setPositiveButton(language == 0 ? R.string.dialog2
					: (language == 1) ? R.string.dialog2ch : R.string.dialog2en,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Reconnection goes through the MessageManager singleton with a
							// BleDevice wrapping the dropped device, not through homeService.
							MessageManager.getInstance().connectDevice(
									new BleDevice(device));
						}
					});
			builder.setNegativeButton(
					language == 0 ? R.string.singlechoice4
							: (language == 1) ? R.string.singlechoice4ch
									: R.string.singlechoice4en,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog = builder.create();
			// This listener runs for every kind of dismissal: either button, back, or the receiver
			// closing it on reconnect. Each of these frees the field.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					dialog = null;
				}
			});
			dialog.show();
		}
	}

	/***************************************************************************
	 * 描述:开启蓝牙
	 ****************************************************************************/
	private void initBluetooth() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Without an adapter the activity finishes, but onCreate still continues after this
		// returns and applies the padding.
		if (adapter == null) {
			Toast.makeText(this, "Bluetooth is not available",
					Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		// If BT is not on, request that it be enabled.
		if (!adapter.isEnabled()) {
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			enableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION,
					300);
			// The answer is handled under REQUEST_ENABLE_BT: OK asks a bound service to connect,
			// and anything else finishes this screen.
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
		}
	}

	/**
	 * Must run after setContentView. onDataChange and freshView write to these views on every
	 * refresh.
	 */
	private void initView() {
		rel1 = findViewById(R.id.rel1);
		rel2 = findViewById(R.id.rel2);
		rel3 = findViewById(R.id.rel3);
		rel4 = findViewById(R.id.rel4);
		battery_topmenu = findViewById(R.id.battery_topmenu);

		// 底部左前 1
		home_leftfont_rl = findViewById(R.id.home_leftfont_rl);

		// 底部左后 3
		home_leftrear_rl = findViewById(R.id.home_leftrear_rl);

		// 底部右前 2
		home_rightfont_rl = findViewById(R.id.home_rightfont_rl);
		// 底部右后 4
		home_rightrear_rl = findViewById(R.id.home_rightrear_rl);

		barvalue1 = findViewById(R.id.barvalue1);
		tempra1 = findViewById(R.id.tempra1);
		barvalue2 = findViewById(R.id.barvalue2);
		tempra2 = findViewById(R.id.tempra2);
		barvalue3 = findViewById(R.id.barvalue3);
		tempra3 = findViewById(R.id.tempra3);
		barvalue4 = findViewById(R.id.barvalue4);
		tempra4 = findViewById(R.id.tempra4);

		unittaiya1 = findViewById(R.id.unittaiya1);
		unittemp1 = findViewById(R.id.unittemp1);
		unittaiya2 = findViewById(R.id.unittaiya2);
		unittemp2 = findViewById(R.id.unittemp2);
		unittaiya3 = findViewById(R.id.unittaiya3);
		unittemp3 = findViewById(R.id.unittemp3);
		unittaiya4 = findViewById(R.id.unittaiya4);
		unittemp4 = findViewById(R.id.unittemp4);

		title = findViewById(R.id.title);// title
		title.setMovementMethod(ScrollingMovementMethod.getInstance());
		// Moves the cursor to the end of the current title text; together with the scrolling
		// movement method, long text can be scrolled.
		title.setSelection(title.getText().length(), title.getText().length());

		carico = findViewById(R.id.carico);

		imageView1 = findViewById(R.id.imageView1);
		imageView2 = findViewById(R.id.imageView2);
		imageView3 = findViewById(R.id.imageView3);
		imageView4 = findViewById(R.id.imageView4);
		exitbtn = findViewById(R.id.exitbtn);
		settingvoicebtn = findViewById(R.id.settingvoicebtn);// 语音开关
		settingbtn = findViewById(R.id.settingbtn);// 设置
		rel1.setOnClickListener(this);
		rel2.setOnClickListener(this);
		rel3.setOnClickListener(this);
		rel4.setOnClickListener(this);
		settingbtn.setOnClickListener(this);
		exitbtn.setOnClickListener(this);
		settingvoicebtn.setOnClickListener(this);
		// queueIdle returns false, so the main queue runs this handler once at its first idle
		// moment and then drops it.
		Looper.myQueue().addIdleHandler(new MyIdleHandler());
		// Language 2 shrinks the title to text size 15.
		if (language == 2) {
			title.setTextSize(15);
		}
	}// end initView

	class MyIdleHandler implements MessageQueue.IdleHandler {
		public MyIdleHandler() {
		}

		@Override
		public boolean queueIdle() {
			return false;// return true;表示在空闲后的任务执行后保留在队列中
							// return false;表示在空闲后的任务执行后不保留在队列中
		}
	}

	@Override
	public void onClick(View v) {
		// Panel ids map to tyre numbers 1 to 4, the same numbering freshView uses. Ids without a
		// case are ignored.
		switch (v.getId()) {
		case R.id.rel1:
			Intent intent1 = new Intent(HomeActivity.this, LuntaiActivity.class);
			intent1.putExtra("id", 1);
			startActivity(intent1);
			break;
		case R.id.rel2:
			Intent intent2 = new Intent(HomeActivity.this, LuntaiActivity.class);
			intent2.putExtra("id", 2);
			startActivity(intent2);
			break;
		case R.id.rel3:
			Intent intent3 = new Intent(HomeActivity.this, LuntaiActivity.class);
			intent3.putExtra("id", 3);
			startActivity(intent3);
			break;
		case R.id.rel4:
			Intent intent4 = new Intent(HomeActivity.this, LuntaiActivity.class);
			intent4.putExtra("id", 4);
			startActivity(intent4);
			break;
		case R.id.exitbtn:
			new AlertDialog.Builder(HomeActivity.this)
					.setTitle(
							language == 0 ? R.string.singlechoice1
									: (language == 1) ? R.string.singlechoice1ch
											: R.string.singlechoice1en)
					.setItems(
							new String[] {
									getResources().getString(
											language == 0 ? R.string.singlechoice2
													: (language == 1) ? R.string.singlechoice2ch
															: R.string.singlechoice2en),
									getResources().getString(
											language == 0 ? R.string.singlechoice3
													: (language == 1) ? R.string.singlechoice3ch
															: R.string.singlechoice3en) },
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Index 0 is the first list item and opens IdSettingActivity;
									// the only other index, 1, opens ChangeActivity.
									if (which == 0) {
										// 设置id
										Intent intent = new Intent(
												HomeActivity.this,
												IdSettingActivity.class);
										startActivity(intent);
									} else {
										// 匹配传感器和左前、右前、左后、右后
										Intent intent = new Intent(
												HomeActivity.this,
												ChangeActivity.class);
										startActivity(intent);
									}
								}
							})
					.setNegativeButton(
							language == 0 ? R.string.singlechoice4
									: (language == 1) ? R.string.singlechoice4ch
											: R.string.singlechoice4en,
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
			break;
		case R.id.settingbtn:
			// 切换页面_设置
			Intent intent = new Intent(HomeActivity.this, SettingActivity.class);
			startActivityForResult(intent, OPENSET);
			break;
		}
	}

	@Override
	public void onDataChange(Uri uri) {
		// Re-reads the language from the application store each time. The value 3 is replaced by
		// getLanguage(), so later ternaries see 0, 1 or another code. The uri argument is never
		// read, so callers pass null.
		language = ExampleApplication.getInstance().getIntValue("LANGUAGE");
		if (language == 3) {
			language = getLanguage();
		}
		if (BluetoothMultiService.isconnect) {
			title.setText(language == 0 ? R.string.menu2
					: (language == 1) ? R.string.menu2ch : R.string.menu2en);
		} else {
			title.setText(language == 0 ? R.string.menu1
					: (language == 1) ? R.string.menu1ch : R.string.menu1en);
		}

		ContentResolver resolver = getContentResolver();
		// Only the first row is used, and that same row is handed to IOUtils.getTyre for each of
		// positions 1 to 4.
		Cursor cursor = resolver.query(DevicesProvider.DevicesColumns.CONTENT_URI,
				null, null, null, null);
		if (cursor.moveToNext()) {
			Tyre ty1 = IOUtils.getTyre(cursor, 1);
			Tyre ty2 = IOUtils.getTyre(cursor, 2);
			Tyre ty3 = IOUtils.getTyre(cursor, 3);
			Tyre ty4 = IOUtils.getTyre(cursor, 4);

			// The order matters: freshView clears the alarm map at position 1 and judges it at
			// position 4.
			freshView(ty1, 1);
			freshView(ty2, 2);
			freshView(ty3, 3);
			freshView(ty4, 4);
		} else {
			// With no row the beep is stopped and the panels keep their previous values.
			closeBeep();
		}
		// The unit labels are set after the cursor is closed and do not depend on whether a row
		// was found.
		cursor.close();
		unittaiya1.setText(Utils.getUnitTaiya());
		unittemp1.setText(Utils.getUnitTemp());
		unittaiya2.setText(Utils.getUnitTaiya());
		unittemp2.setText(Utils.getUnitTemp());
		unittaiya3.setText(Utils.getUnitTaiya());
		unittemp3.setText(Utils.getUnitTemp());
		unittaiya4.setText(Utils.getUnitTaiya());
		unittemp4.setText(Utils.getUnitTemp());

	}

	@Override
	protected void onResume() {
		super.onResume();
		onDataChange(null);

		if (null != homeService) {
			homeService.connectDevices(true);
		}

	}

	/**
	 * Owns the homeService reference. The reference is set when the binding completes, which also
	 * starts a connection with false, and cleared on an unexpected disconnect.
	 */
	private ServiceConnection HomeConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName comp) {
			homeService = null;
		}

		@Override
		public void onServiceConnected(ComponentName comp, IBinder binder) {
			// The binder must be a BluetoothMultiService.HomeBinder or this cast throws.
			homeService = ((BluetoothMultiService.HomeBinder) binder)
					.getService();
			homeService.connectDevices(false);
		}
	};
	/**
	 * Null before binding completes, after onServiceDisconnected and after the service's ondestroy
	 * broadcast; every caller checks it first.
	 */
	private BluetoothMultiService homeService;

	@Override
	protected void onDestroy() {
		// Unregistered first so no broadcast reaches an activity that is tearing down; this
		// matches the unconditional register in onCreate.
		unregisterReceiver(receiver);
		if (null != homeService) {
			// Device search is stopped while the service is still bound.
			homeService.stopFindDevices();
		}
		// onCreate binds the service whenever it gets past the first-start check.
		if (init) {
			unbindService(HomeConnection);
		}

		// Cancels the notification kept in mNotification, if one was created.
		if (mNotification != null) {
			mNotification.cancelNotification();
		}

		// Stops the beep so an alarm started by freshView does not outlive the screen.
		closeBeep();
		super.onDestroy();
	}

	/**
	 * Maps an alarm label string (R.string.ir1 to ir5) to the tyre positions showing it, joined
	 * with "、". It is rebuilt during each pass of freshView calls 1 to 4.
	 */
	HashMap<String, String> titlecon = new HashMap<String, String>();

	/**
	 * Fills one panel and adds to titlecon. ir1 and ir2 together choose at most one of three
	 * labels: (1,0) gives ir1, (0,1) gives ir2 and (1,1) gives ir3. ir3 and ir4 each add their own
	 * label independently. Every matched case appends Utils.getLT for this position and calls
	 * playRed. Example: if positions 1 and 3 both give (1,0), the ir1 entry becomes getLT(1) and
	 * then getLT(1) + "、" + getLT(3).
	 */
	private void freshView(Tyre tyre, int id) {
		if (id == 1) {
			// Clearing at position 1 relies on callers passing positions in order 1 to 4. A pass
			// started elsewhere would mix its entries with the previous pass.
			if (titlecon.size() != 0) {
				titlecon.clear();
			}
		}
		int taiyaValue = tyre.getTy();
		int temperature = tyre.getTw();
		byte ir = (byte) (tyre.getIr());
		int ir1 = ByteUtils.byteToInt(ir, 1);
		int ir2 = ByteUtils.byteToInt(ir, 2);
		int ir3 = ByteUtils.byteToInt(ir, 3);
		int ir4 = ByteUtils.byteToInt(ir, 4);
		if (ir1 == 1 && ir2 == 0) {
			String irt = getResources().getString(R.string.ir1);
			String content = titlecon.get(irt);
			if (TextUtils.isEmpty(content)) {
				content = Utils.getLT(HomeActivity.this, id);
			} else {
				content += "、" + Utils.getLT(HomeActivity.this, id);
			}
			titlecon.put(irt, content);
			playRed();
		}
		if (ir1 == 0 && ir2 == 1) {
			String irt = getResources().getString(R.string.ir2);
			String content = titlecon.get(irt);
			if (TextUtils.isEmpty(content)) {
				content = Utils.getLT(HomeActivity.this, id);
			} else {
				content += "、" + Utils.getLT(HomeActivity.this, id);
			}
			titlecon.put(irt, content);
			playRed();
		}
		if (ir1 == 1 && ir2 == 1) {
			String irt = getResources().getString(R.string.ir3);
			String content = titlecon.get(irt);
			if (TextUtils.isEmpty(content)) {
				content = Utils.getLT(HomeActivity.this, id);
			} else {
				content += "、" + Utils.getLT(HomeActivity.this, id);
			}
			titlecon.put(irt, content);
			playRed();
		}
		if (ir3 == 1) {
			String irt = getResources().getString(R.string.ir4);
			String content = titlecon.get(irt);
			if (TextUtils.isEmpty(content)) {
				content = Utils.getLT(HomeActivity.this, id);
			} else {
				content += "、" + Utils.getLT(HomeActivity.this, id);
			}
			titlecon.put(irt, content);
			playRed();
		}
		if (ir4 == 1) {
			String irt = getResources().getString(R.string.ir5);
			String content = titlecon.get(irt);
			if (TextUtils.isEmpty(content)) {
				content = Utils.getLT(HomeActivity.this, id);
			} else {
				content += "、" + Utils.getLT(HomeActivity.this, id);
			}
			titlecon.put(irt, content);
			playRed();
		}
		// At the last position the collected map decides the title. If it is empty, the title
		// turns white and the beep stops. Otherwise the title takes the alarm colour. In both
		// branches the title text shows the connection state, and only the colour differs.
		if (id == 4) {
			if (titlecon.size() == 0) {
				title.setTextColor(Color.WHITE);
				if (BluetoothMultiService.isconnect) {
					title.setText(language == 0 ? R.string.menu2
							: (language == 1) ? R.string.menu2ch
									: R.string.menu2en);
				} else {
					title.setText(language == 0 ? R.string.menu1
							: (language == 1) ? R.string.menu1ch
									: R.string.menu1en);
				}
				closeBeep();
			} else {
				title.setTextColor(getResources().getColor(
						R.color.common_select_back7));
				if (BluetoothMultiService.isconnect) {
					title.setText(language == 0 ? R.string.menu2
							: (language == 1) ? R.string.menu2ch
									: R.string.menu2en);
				} else {
					title.setText(language == 0 ? R.string.menu1
							: (language == 1) ? R.string.menu1ch
									: R.string.menu1en);
				}
			}
		}
		// The panel takes the alarm colour under the same conditions that add to titlecon.
		// Together these amount to any of ir1, ir2, ir3 or ir4 being 1.
		int panelColor = getResources().getColor(R.color.common_select_back);
		if (ir4 == 1 || ir3 == 1 || (ir1 == 1 && ir2 == 0)
				|| (ir1 == 0 && ir2 == 1) || (ir1 == 1 && ir2 == 1)) {
			panelColor = getResources().getColor(R.color.common_select_back7);
		}
		// 电池电量与图片的切换
		int dl = ((tyre.getDl()) >= 26 ? R.drawable.battery_full3x
				: ((tyre.getDl()) >= 18 ? R.drawable.battery_high3x
						: ((tyre.getDl()) >= 9 ? R.drawable.battery_mid3x
						: R.drawable.battery_small3x)));
		// Only ids 1 to 4 touch views. Any other id changes only titlecon and the beep.
		switch (id) {
		case 1:// 左前轮胎
			imageView1.setImageResource(dl);
			barvalue1.setText(Utils.getTaiyaValue(taiyaValue));
			tempra1.setText(Utils.getTemValue(temperature));
			rel1.setBackgroundColor(panelColor);
			break;
		case 2:// 右前轮胎
			imageView2.setImageResource(dl);
			barvalue2.setText(Utils.getTaiyaValue(taiyaValue));
			tempra2.setText(Utils.getTemValue(temperature));
			rel2.setBackgroundColor(panelColor);
			break;
		case 3:// 左后轮胎
			imageView3.setImageResource(dl);
			barvalue3.setText(Utils.getTaiyaValue(taiyaValue));
			tempra3.setText(Utils.getTemValue(temperature));
			rel3.setBackgroundColor(panelColor);
			break;
		case 4:// 右后轮胎
			imageView4.setImageResource(dl);
			barvalue4.setText(Utils.getTaiyaValue(taiyaValue));
			tempra4.setText(Utils.getTemValue(temperature));
			rel4.setBackgroundColor(panelColor);
			break;
		default:
			break;
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Only the two actions in the onCreate filter are handled; any other action is
			// ignored.
			String action = intent.getAction();
			if (action
					.equals("com.teldelia.ble.taiya.service.bluetoothmultiservice.ondestroy")) {
				// The service sent this from its own onDestroy. Calls through homeService would now
				// reach a stopped service.
				homeService = null;
			} else if (action.equals("com.teldelia.ble.taiya.connectstate_change")) {
				// A broadcast without "state" is treated as a disconnect.
				int state = intent.getIntExtra("state", BluetoothMultiService.STATE_DISCONNECTED);
				if (state == BluetoothMultiService.STATE_DISCONNECTED) {
					BluetoothDeviceVo device = (BluetoothDeviceVo) intent
							.getSerializableExtra("devices");
					onConnectDis(device);
				} else {
					// Any state other than disconnected closes a pending reconnect dialog, and its
					// dismiss listener clears the field.
					if (dialog != null) {
						dialog.dismiss();
					}

				}
			}

		}
	};

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	protected void onSettingChange() {
		onDataChange(null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_ENABLE_BT:
			// When the request to enable Bluetooth returns
			if (resultCode == Activity.RESULT_OK) {
				// If the service is not bound yet, nothing is sent here; onServiceConnected starts
				// the connection once binding completes.
				if (null != homeService) {
					homeService.connectDevices(false);
				}

			} else {
				// User did not enable Bluetooth or an error occurred
				Toast.makeText(this, R.string.bt_not_enabled_leaving,
						Toast.LENGTH_SHORT).show();
				finish();
			}
			break;
		case REQUEST_EXIT:
			// Only a result code of 101 from Exit_Activity finishes this screen. RESULT_CANCELED
			// or any other code leaves it open.
			if (resultCode == REQUEST_EXIT) {
				finish();
			}
			break;
		}// end switch
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens Exit_Activity for confirmation and is consumed there, so its release does
		// not finish this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(HomeActivity.this, Exit_Activity.class);
			startActivityForResult(intent, REQUEST_EXIT);
			return true;
		}
		// All keys other than back get the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
