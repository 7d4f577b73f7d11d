/*
 * Settings screen that loads stored preferences through ExampleApplication, shows them as
 * highlighted segment buttons, check boxes and three threshold sliders, and writes each change
 * back. onDataChange is the one refresh path: onResume, onSettingChange and the unit clicks all
 * call it, so it must be able to redraw the whole screen from storage alone. Language clicks store
 * the new index and recreate the activity. Power check boxes and slider releases also pass command
 * bytes to writeByte or writeOrder. Tapping the device image stops scanning, shows a short dialog
 * and then opens the device list; coming back from that list shows the dialog again and restarts
 * scanning.
 */
package com.teldelia.ble.taiya2.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.changhe.libs.dialog.AutoCloseDialog;
import com.teldelia.ble.taiya2.ExampleApplication;
import com.teldelia.ble.taiya2.R;
import com.teldelia.ble.taiya2.provider.DevicesProvider;
import com.teldelia.ble.taiya2.utils.Utils;
import com.teldelia.ble.taiya2.vo.BleDevice;
import com.teldelia.libs.classtool.UtilsConfig;

/**
 * The activity is its own click and seek-bar listener, so every handler branches on the view id. A
 * new control needs a listener registration in initView and a matching case in the handler.
 */
public class SettingActivity extends OtherBaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {


    private TextView lanCh;
    private TextView lanZh;
    private TextView lanEn;
    private TextView lanAuto;
    private TextView bar;
    private TextView psi;
    private TextView kpa;
    private TextView kg;
    private TextView value1;
    private TextView value2;
    private TextView value3;
    private TextView temps;
    private TextView temph;
    private TextView devicename;
    private ImageView bindDevice;
    private CheckBox irCheckBox;
    private CheckBox ir2cheBox;
    private CheckBox ir3cheBox;
    private SeekBar proBar1;
    private SeekBar proBar2;
    private SeekBar proBar3;
    /**
     * These three fields are rebuilt on every DelayDialog call and hold only the most recent
     * dialog.
     */
    private View mView;
    private Dialog processDialog;
    private AutoCloseDialog mAutoCloseDialog;
    /**
     * Passed to AutoCloseDialog.show. What runs next is decided by the dismiss listener set in
     * DelayDialog, not by this value.
     */
    private static final long DIALOG_DISPLAY_TIME = 500L;
    /**
     * Request code for DeviceListActivity. onActivityResult matches only this code, and it reacts
     * to any result code, including cancel.
     */
    protected static final int OPENLISTACTIVITY = 103;
    /**
     * A Handler built with no arguments uses the looper of the thread that creates the activity,
     * so the delayed runnable in onClick runs on the UI thread.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
        // RESULT_CANCELED is set up front, so the caller gets it however this screen is left.
        this.setResult(RESULT_CANCELED);
    }

    /**
     * Must run after setContentView; before that, findViewById finds none of these views.
     */
    private void initView() {
        lanCh = findViewById(R.id.lanuagesimple);
        lanZh = findViewById(R.id.lanuagemulti);
        lanEn = findViewById(R.id.lanuageenglish);
        lanAuto = findViewById(R.id.lanAuto);
        bar = findViewById(R.id.yalibar);
        psi = findViewById(R.id.yalipis);
        kpa = findViewById(R.id.yalikpa);
        kg = findViewById(R.id.yalikg);
        value1 = findViewById(R.id.yalitopvalue);
        value2 = findViewById(R.id.yalibottomvalue);
        value3 = findViewById(R.id.tempratopvalue);
        temps = findViewById(R.id.temrac);
        temph = findViewById(R.id.temraf);
        devicename = findViewById(R.id.devicename);
        bindDevice = findViewById(R.id.imageView1);
        irCheckBox = findViewById(R.id.setpower1);
        ir2cheBox = findViewById(R.id.setpower2);
        ir3cheBox = findViewById(R.id.setpower3);
        proBar1 = findViewById(R.id.song_progress);
        proBar2 = findViewById(R.id.song_progress2);
        proBar3 = findViewById(R.id.song_progress3);
        // Every control is routed to this activity, and onClick or the seek-bar callbacks tell the
        // controls apart by id.
        lanCh.setOnClickListener(this);
        lanZh.setOnClickListener(this);
        lanEn.setOnClickListener(this);
        lanAuto.setOnClickListener(this);
        bar.setOnClickListener(this);
        psi.setOnClickListener(this);
        kpa.setOnClickListener(this);
        kg.setOnClickListener(this);
        temps.setOnClickListener(this);
        temph.setOnClickListener(this);
        bindDevice.setOnClickListener(this);
        irCheckBox.setOnClickListener(this);
        ir2cheBox.setOnClickListener(this);
        ir3cheBox.setOnClickListener(this);
        proBar1.setOnSeekBarChangeListener(this);
        proBar2.setOnSeekBarChangeListener(this);
        proBar3.setOnSeekBarChangeListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration happens here and unregistration in onStop, so the two stay paired across
        // start and stop cycles. Moving only one of them would unregister a receiver that is not
        // registered, which throws IllegalArgumentException.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        this.registerReceiver(blueReceiver, filter);
    }

    BroadcastReceiver blueReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // Each received action is printed to standard output.
            System.out.println(action);
            if (action.equals(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)) {

            }

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on every resume, so values changed on other screens show up on return.
        // onDataChange never reads its uri argument, so passing null is fine.
        onDataChange(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.unregisterReceiver(blueReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDataChange(Uri uri) {
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(DevicesProvider.DevicesColumns.CONTENT_URI, null, null, null, null);
        BleDevice device = new BleDevice();
        // Each row overwrites the same BleDevice, so the last row wins. With rows A then B, B's
        // name is shown. With no rows, the object keeps its initial name.
        while (cursor.moveToNext()) {
            device.setName(cursor.getString(cursor.getColumnIndex("name")));
            device.setMac(cursor.getString(cursor.getColumnIndex("mac")));
            device.setUuid(cursor.getString(cursor.getColumnIndex("mac")));
            device.setConnect(true);
        }
        // TextUtils.isEmpty is true for null as well as for "", so the label is hidden in both
        // cases.
        if (TextUtils.isEmpty(device.getName())) {
            devicename.setVisibility(View.GONE);
        } else {
            devicename.setVisibility(View.VISIBLE);
            devicename.setText(device.getName());
        }
        cursor.close();
        // Exactly one language button matches the stored index 0 to 3 and gets the pressed
        // drawable with white text. For example, index 2 highlights only lanEn, and the other
        // three use the normal drawable and colour.
        int language = ExampleApplication.getInstance().getIntValue("LANGUAGE");

        lanCh.setBackgroundResource(language == 0 ? R.drawable.lan_left_press : R.drawable.lan_left);
        lanCh.setTextColor(language == 0 ? Color.WHITE : getResources().getColor(R.color.common_select_back5));

        lanZh.setBackgroundResource((language == 1 ? R.drawable.lan_center_press : R.drawable.lan_center));
        lanZh.setTextColor((language == 1 ? Color.WHITE : getResources().getColor(R.color.common_select_back5)));


        lanEn.setBackgroundResource((language == 2 ? R.drawable.lan_right_press : R.drawable.lan_right));
        lanEn.setTextColor((language == 2 ? Color.WHITE : getResources().getColor(R.color.common_select_back5)));

        // The auto button uses the same right-end drawables as the English button.
        lanAuto.setBackgroundResource((language == 3 ? R.drawable.lan_right_press : R.drawable.lan_right));
        lanAuto.setTextColor((language == 3 ? Color.WHITE : getResources().getColor(R.color.common_select_back5)));

        // Pressure unit index: 0 bar, 1 psi, 2 kpa, 3 kg.
        int pressureUnit = ExampleApplication.getInstance().getIntValue("yaliunit");
        bar.setBackgroundResource((pressureUnit == 0 ? R.drawable.yali_left_press : R.drawable.yali_left));
        bar.setTextColor((pressureUnit == 0 ? Color.WHITE : getResources().getColor(R.color.common_select_back5)));

        psi.setBackgroundResource((pressureUnit == 1 ? R.drawable.yali_center_press : R.drawable.yali_center));
        psi.setTextColor((pressureUnit == 1 ? Color.WHITE : getResources().getColor(R.color.common_select_back5)));

        kpa.setBackgroundResource((pressureUnit == 2 ? R.drawable.yali_center_press : R.drawable.yali_center));
        kpa.setTextColor((pressureUnit == 2 ? Color.WHITE : getResources().getColor(R.color.common_select_back5)));

        kg.setBackgroundResource((pressureUnit == 3 ? R.drawable.yali_right_press : R.drawable.yali_right));
        kg.setTextColor((pressureUnit == 3 ? Color.WHITE : getResources().getColor(R.color.common_select_back5)));

        // Index 0 highlights temps and index 1 highlights temph.
        int temperatureUnit = ExampleApplication.getInstance().getIntValue("tempraunit");
        temps.setBackgroundResource((temperatureUnit == 0 ? R.drawable.tem_left_press : R.drawable.tem_left));
        temps.setTextColor((temperatureUnit == 0 ? Color.WHITE : getResources().getColor(R.color.common_select_back5)));
        temph.setBackgroundResource((temperatureUnit == 1 ? R.drawable.tem_right_press : R.drawable.tem_right));
        temph.setTextColor((temperatureUnit == 1 ? Color.WHITE : getResources().getColor(R.color.common_select_back5)));

        // Note the crossed mapping: ir3cheBox shows "irpowervoice" and ir2cheBox shows
        // "irpowerring". onClick uses the same pairing, so a change here must be mirrored there.
        boolean setvalue = ExampleApplication.getInstance().getBooleanValue("obdpowervoice");

        irCheckBox.setChecked(setvalue);

        setvalue = ExampleApplication.getInstance().getBooleanValue("irpowervoice");
        ir3cheBox.setChecked(setvalue);

        setvalue = ExampleApplication.getInstance().getBooleanValue("irpowerring");
        ir2cheBox.setChecked(setvalue);

        // The raw slider progress is stored, and the Utils formatters turn it into label text. A
        // setProgress call from code reports fromUser as false, so onProgressChanged does not
        // write these values back.
        int threshold = ExampleApplication.getInstance().getIntValue("highpa");
        proBar1.setProgress(threshold);
        value1.setText(Utils.getHighpa(threshold));

        threshold = ExampleApplication.getInstance().getIntValue("lowpa");
        proBar2.setProgress(threshold);
        value2.setText(Utils.getLowpa(threshold));

        threshold = ExampleApplication.getInstance().getIntValue("hightw");
        proBar3.setProgress(threshold);
        value3.setText(Utils.getTem(threshold));
    }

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
        // Any return from the device list shows the dialog with goactivity false, which broadcasts
        // the start-search action once the dialog is dismissed.
        if (requestCode == OPENLISTACTIVITY) {
            DelayDialog(false);
        }
    }

    @Override
    public void onClick(View v) {

        // The language is read once, before the switch. The language cases use it to skip storing
        // and recreating when the tapped language is already active.
        int language = ExampleApplication.getInstance().getIntValue("LANGUAGE");
        switch (v.getId()) {
            case R.id.lanuagesimple:
                if (language != 0) {
                    // The index is stored before recreate, so the recreated screen's onResume
                    // reads the new value and highlights the right button.
                    ExampleApplication.getInstance().setValue("LANGUAGE", 0);
                    changeLanguage();
                    recreate();
                }

                break;
            case R.id.lanuagemulti:
                if (language != 1) {
                    ExampleApplication.getInstance().setValue("LANGUAGE", 1);
                    changeLanguage();
                    recreate();

                }

                break;
            case R.id.lanuageenglish:
                if (language != 2) {
                    ExampleApplication.getInstance().setValue("LANGUAGE", 2);
                    changeLanguage();
                    recreate();
                }

                break;
            case R.id.lanAuto:
                if (language != 3) {
                    ExampleApplication.getInstance().setValue("LANGUAGE", 3);
                    changeLanguage();
                    recreate();
                }
                break;
            case R.id.yalibar:
                // Unit taps store the index and redraw at once. Tapping the current unit just
                // redraws the same state.
                ExampleApplication.getInstance().setValue("yaliunit", 0);
                onDataChange(null);

                break;
            case R.id.yalipis:
                ExampleApplication.getInstance().setValue("yaliunit", 1);
                onDataChange(null);

                break;
            case R.id.yalikpa:
                ExampleApplication.getInstance().setValue("yaliunit", 2);
                onDataChange(null);
                break;
            case R.id.yalikg:
                ExampleApplication.getInstance().setValue("yaliunit", 3);
                onDataChange(null);

                break;
            case R.id.temrac:
                ExampleApplication.getInstance().setValue("tempraunit", 0);
                onDataChange(null);

                break;
            case R.id.temraf:
                ExampleApplication.getInstance().setValue("tempraunit", 1);
                onDataChange(null);
                break;
            case R.id.imageView1:
                // Stop the running scan before opening the device list
                this.sendBroadcast(new Intent("com.teldelia.ble.taiya.actionstopsearch"));

                // postDelayed takes milliseconds, so the dialog, and the device list after it,
                // start 500 ms after the stop broadcast.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        DelayDialog(true);
                    }
                }, 500);

                break;

            case R.id.setpower1:

                // The checkbox has already toggled when onClick runs, so this is the new state.
                // It is stored, and the order is sent to the receiver.
                boolean isselect = irCheckBox.isChecked();
                ExampleApplication.getInstance().setValue("obdpowervoice", isselect);
                // Unchecking sends one fixed order string and checking sends the other. Both are
                // passed through UtilsConfig.chatOrders before writeByte.
                if (!isselect) {

                    this.writeByte(UtilsConfig.chatOrders("FC02A55B"));
                } else {
                    this.writeByte(UtilsConfig.chatOrders("FC02B54B"));
                }

                break;

            case R.id.setpower2:
                // These two boxes only store the new state and broadcast the setting_change
                // action; nothing is written to the device. The stored keys are crossed relative
                // to the box numbers.
                ExampleApplication.getInstance().setValue("irpowerring", ir2cheBox.isChecked());
                this.sendBroadcastNotify("com.teldelia.ble.taiya.setting_change");
                break;

            case R.id.setpower3:
                ExampleApplication.getInstance().setValue("irpowervoice", ir3cheBox.isChecked());
                this.sendBroadcastNotify("com.teldelia.ble.taiya.setting_change");
                break;
        }
    }

    /**
     * Builds a new non-cancelable dialog on every call, so the back key cannot dismiss it. When it
     * is dismissed, goactivity true opens DeviceListActivity for a result, and false broadcasts
     * the start-search action. onClick uses true and onActivityResult uses false, which gives the
     * cycle stop, dialog, list, dialog, start.
     */
    protected void DelayDialog(final boolean goactivity) {

        mView = LayoutInflater.from(SettingActivity.this).inflate(R.layout.dialog_delay, null);
        processDialog = new Dialog(SettingActivity.this, R.style.processDialog);
        processDialog.setCancelable(false);
        processDialog.setContentView(mView);

        mAutoCloseDialog = new AutoCloseDialog(processDialog);
        mAutoCloseDialog.show(DIALOG_DISPLAY_TIME);

        processDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

                if (goactivity) {
                    Intent intent = new Intent(SettingActivity.this, DeviceListActivity.class);
                    startActivityForResult(intent, OPENLISTACTIVITY);
                } else {
                    SettingActivity.this.sendBroadcast(new Intent("com.teldelia.ble.taiya.actionstartsearch"));
                }

            }
        });

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are handled, so setProgress in onDataChange does not store anything.
        // While dragging, the value is stored and relabelled but nothing is sent to the device;
        // that happens in onStopTrackingTouch.
        if (fromUser) {

            switch (seekBar.getId()) {
                case R.id.song_progress:
                    ExampleApplication.getInstance().setValue("highpa", progress);
                    value1.setText(Utils.getHighpa(progress));
                    break;
                case R.id.song_progress2:
                    ExampleApplication.getInstance().setValue("lowpa", progress);
                    value2.setText(Utils.getLowpa(progress));
                    break;
                case R.id.song_progress3:
                    ExampleApplication.getInstance().setValue("hightw", progress);
                    value3.setText(Utils.getTem(progress));
                    break;
            }

        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // At the start of a touch, the current progress is stored and shown before any movement.
        int progress = seekBar.getProgress();
        switch (seekBar.getId()) {
            case R.id.song_progress:
                ExampleApplication.getInstance().setValue("highpa", progress);
                value1.setText(Utils.getHighpa(progress));
                break;
            case R.id.song_progress2:
                ExampleApplication.getInstance().setValue("lowpa", progress);
                value2.setText(Utils.getLowpa(progress));
                break;
            case R.id.song_progress3:
                ExampleApplication.getInstance().setValue("hightw", progress);
                value3.setText(Utils.getTem(progress));
                break;
        }

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        // Each threshold is also sent to the device as an offset command
        switch (seekBar.getId()) {
            case R.id.song_progress:
                ExampleApplication.getInstance().setValue("highpa", progress);
                value1.setText(Utils.getHighpa(progress));
                // The third byte is progress plus 28. For example, progress 10 gives {3, 1, 38,
                // 0}. The cast wraps above 127, so progress 100 gives 128, which becomes -128.
                byte[] data2 = UtilsConfig.uniteBytes(new byte[][] { { 3, 1, (byte) (progress + 28), 0 } });

                this.writeOrder(data2);
                break;
            case R.id.song_progress2:
                ExampleApplication.getInstance().setValue("lowpa", progress);
                value2.setText(Utils.getLowpa(progress));
                // The third byte is progress plus 15. For example, progress 10 gives {2, 1, 25,
                // 0}.
                byte[] data3 = UtilsConfig.uniteBytes(new byte[][] { { 2, 1, (byte) (progress + 15), 0 } });

                this.writeOrder(data3);
                break;
            case R.id.song_progress3:
                ExampleApplication.getInstance().setValue("hightw", progress);
                value3.setText(Utils.getTem(progress));
                // This order has two bytes, the fixed -11 followed by progress plus 70. Progress
                // 30 gives {-11, 100}, and progress 58 or more wraps past 127 into negative bytes.
                byte[] data4 = UtilsConfig.uniteBytes(new byte[][] { { -11, (byte) (progress + 70) } });
                this.writeOrder(data4);

                break;
        }

    }

}
