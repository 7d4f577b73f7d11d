/*
 * Lets the user type or learn four 8-hex-digit IDs, one per slot named lf, rf, lr and rr, and
 * passes them as byte orders to writeOrder. onResume loads the stored IDs from DevicesProvider
 * into the fields and the strid fields. The save button checks the field picked by the shared
 * ORIENTATION value, compares it with the other slots and sends it. Each study button sends a
 * learn order, opens a dialog and starts a one-second Handler countdown. A studysuccess broadcast
 * brings the learned ID back into the dialog and into the field that ORIENTATION names, so the
 * order in which edits, buttons and broadcasts rewrite ORIENTATION decides which slot is acted on.
 */
package com.teldelia.ble.taiya2.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teldelia.ble.taiya2.ExampleApplication;
import com.teldelia.ble.taiya2.R;
import com.teldelia.ble.taiya2.provider.DevicesProvider;
import com.teldelia.libs.classtool.UtilsConfig;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IdSettingActivity extends OtherBaseActivity implements View.OnClickListener,View.OnFocusChangeListener{
	private EditText input1;
	private EditText input2;
	private EditText input3;
	private EditText input4;
	private Button studybtn1;
	private Button studybtn2;
	private Button studybtn3;
	private Button studybtn4;
	/**
	 * Stored IDs from the provider, one per slot; exist compares new input against them, and they
	 * stay "" until onDataChange finds a value.
	 */
	private String strid1 = "";
	private String strid2 = "";
	private String strid3 = "";
	private String strid4 = "";
	/**
	 * Countdown length in ticks; each tick is posted 1000 ms after the last, so 120 gives about
	 * two minutes.
	 */
	private int TOTAL_TIME = 120;
	private int mTimeLeft = TOTAL_TIME;
	private TextView mTextView;
	/**
	 * Last ID carried by a studysuccess broadcast; "" means nothing learned yet in this dialog,
	 * and the positive button uses this to decide whether the dialog may close.
	 */
	private String backId = "";
	/**
	 * Slot number (1 to 4) of the learn run in progress, reused by the handler to send the cancel
	 * order for that same slot.
	 */
	private int mOrientation;
	private String orentation = "";
	/**
	 * Set only by the negative button; tells the next tick that the user stopped learning, so the
	 * cancel order must be sent.
	 */
	private boolean isSend = false;
	private boolean hasinput = false;
	private Context mContext;
	/**
	 * Counts ticks shown in this run; only a full 120 lets the timeout branch close the dialog,
	 * which tells a natural timeout apart from an early stop.
	 */
	int mTimes=0;
	private int language;
	private ProgressBar time_pb;
	private AlertDialog mDialog;
	private LinearLayout idset_ll1;
	/**
	 * Countdown ticker: while time is left it shows the remaining seconds and reposts itself after
	 * 1000 ms. Trace: mTimeLeft starts at 120, so after 120 ticks it is 0 and mTimes is 120; the
	 * next tick takes the else branch, cancels learning and closes the dialog unless isSend is
	 * set. When a button or the receiver sets mTimeLeft to 0 early, mTimes is below 120, so only
	 * the isSend case sends a cancel order. Either way the ticker stops reposting and mTimes is
	 * reset.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(mTimeLeft>0){
				final String str = String.format(getResources().getString(R.string.timeleft), mTimeLeft);
				mTextView.setText(str);
				mTimeLeft--;
				mTimes++;
				this.sendEmptyMessageDelayed(0, 1000);
			}else{
				if(mTimes>=TOTAL_TIME && !isSend){
					//关闭学习
					cancelStudyId(mOrientation);
					// The dialog may have been held open by disEnableDismiss, so the showing flag
					// is restored before dismiss is called.
					enableDismiss(mDialog);
					mDialog.dismiss();
				}
				
				if(isSend){
					cancelStudyId(mOrientation);
				}
				mTimes=0;
			}
		};
	};
	/**
	 * Set when any ID field gains focus and cleared by the idle handler below; no other shown code
	 * reads it.
	 */
	private boolean hasFocus=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_idset);

		input1=findViewById(R.id.editText1);
		input2=findViewById(R.id.editText2);
		input3=findViewById(R.id.editText3);
		input4=findViewById(R.id.editText4);
		studybtn1=findViewById(R.id.studybtn1);
		studybtn2=findViewById(R.id.studybtn2);
		studybtn3=findViewById(R.id.studybtn3);
		studybtn4=findViewById(R.id.studybtn4);
		idset_ll1=findViewById(R.id.idset_ll1);
		
		
		
		input1.setOnFocusChangeListener(this);
		input2.setOnFocusChangeListener(this);
		input3.setOnFocusChangeListener(this);
		input4.setOnFocusChangeListener(this);
		
		studybtn1.setOnClickListener(this);
		studybtn2.setOnClickListener(this);
		studybtn3.setOnClickListener(this);
		studybtn4.setOnClickListener(this);
		mContext=this;
		// The stored LANGUAGE value picks the positive button label later: 0 and 1 each have their
		// own string and anything else uses the third; 3 is first replaced with getLanguage().
		language=ExampleApplication.getInstance().getIntValue("LANGUAGE");
		if(language==3){
			language=getLanguage();
		}
		// One watcher per field, so a change in a field records that field's slot as the
		// ORIENTATION value.
		input1.addTextChangedListener(new textSelfWatcher(input1));
		input2.addTextChangedListener(new textSelfWatcher(input2));
		input3.addTextChangedListener(new textSelfWatcher(input3));
		input4.addTextChangedListener(new textSelfWatcher(input4));
		
		findViewById(R.id.savebtn).setOnClickListener(this);

		
	
		// Runs once when the main queue first goes idle (returning false removes it), clearing
		// focus from all four fields after layout so none of them starts focused.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				hasFocus=false;
				input1.clearFocus();
				input2.clearFocus();
				input3.clearFocus();
				input4.clearFocus();
				return false;
			}
		});
		
		OffObserver();
		
		
		// In landscape idset_ll1 gets weight 0 and height 0, so it takes no space; in portrait it
		// gets weight 1 and shares the remaining height.
		int orientation = getResources().getConfiguration().orientation;
		
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 手机是横屏			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0, 0);
			idset_ll1.setLayoutParams(layoutParams);
		} else {
			// 手机是竖屏
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
				idset_ll1.setLayoutParams(layoutParams);
			}
		}
		
		
		
		// Only when no ORIENTATION has been stored yet, pick the first field with text, or lf when
		// all are empty. The fields are filled from the provider only later in onResume, so here
		// they hold just whatever the layout gives them.
		orentation = ExampleApplication.getInstance().getStringValue("ORIENTATION");
		String idString1 = input1.getText().toString();
		String idString2 = input2.getText().toString();
		String idString3 = input3.getText().toString();
		String idString4 = input4.getText().toString();
		
		if(orentation == null){
			if(!idString1.equals("")){
				ExampleApplication.getInstance().setValue("ORIENTATION", "lf");
			}else if(!idString2.equals("")){
				ExampleApplication.getInstance().setValue("ORIENTATION", "rf");
			}else if(!idString3.equals("")){
				ExampleApplication.getInstance().setValue("ORIENTATION", "lr");
			}else if(!idString4.equals("")){
				ExampleApplication.getInstance().setValue("ORIENTATION", "rr");
			}
			if(	idString1.equals("") && 
				idString2.equals("") &&
				idString3.equals("") &&
				idString4.equals("")
				){
				ExampleApplication.getInstance().setValue("ORIENTATION", "lf");
			}
		}
		
		
		
		// The receiver stays registered from here until onDestroy, so learned IDs arrive while the
		// screen is stopped as well.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.teldelia.ble.taiya.studysuccess");
	    this.registerReceiver(receiver, filter);     
	    
	    
		
	}
	
	/**
	 * Puts the caret after the last character, the same step the text watcher takes on every
	 * change.
	 */
	protected void FormatEdit(EditText editText) {
		CharSequence text = editText.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}
	protected void onStart() {
		super.onStart();
	}
	protected void onResume() {
		super.onResume();
		// Reloads the stored IDs each time the screen comes back; the Uri passed in is not read by
		// onDataChange.
		onDataChange(Uri.parse("abcd"));
		// Writes a fixed order to the device each time the screen resumes, after the fields are
		// refilled.
		writeByte(UtilsConfig.chatOrders("FC02D52B"));
	}
	protected void onPause() {
		super.onPause();
	}

	protected void onStop() {
		super.onStop();
	}
	
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(receiver);
		// Stops the countdown and closes its dialog, so neither outlives the screen.
		handler.removeMessages(0);
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	/**
	 * Reads only the first provider row. A column that is empty or equal to "00000000" leaves its
	 * field and strid value as they were, so the field keeps any text already typed. Each setText
	 * here also fires the text watcher, so the last slot filled becomes the ORIENTATION value.
	 */
	public void onDataChange(Uri uri) {
		
		ContentResolver mResolver=this.getContentResolver();
		Cursor mCursor=mResolver.query(DevicesProvider.DevicesColumns.CONTENT_URI, null, null, null, null);
		
		if(mCursor.moveToNext()){
			String id1 = mCursor.getString(mCursor.getColumnIndex("id1"));
			String id2 = mCursor.getString(mCursor.getColumnIndex("id2"));
			String id3 = mCursor.getString(mCursor.getColumnIndex("id3"));
			String id4 = mCursor.getString(mCursor.getColumnIndex("id4"));
			
			if(!TextUtils.isEmpty(id1) && !id1.equals("00000000")){
				input1.setText(id1);
				strid1=id1;
			}
			if(!TextUtils.isEmpty(id2) && !id2.equals("00000000")){
				input2.setText(id2);
				strid2=id2;
			}
			if(!TextUtils.isEmpty(id3) && !id3.equals("00000000")){
				input3.setText(id3);
				strid3=id3;
			}
			if(!TextUtils.isEmpty(id4) && !id4.equals("00000000")){
				input4.setText(id4);
				strid4=id4;
			}
		}
		mCursor.close();
	}
	
	@Override
	public Context getContext() {
		return IdSettingActivity.this;
	}
	@Override
	protected void onSettingChange() {
		// A settings change refills the fields from the provider the same way onResume does.
		onDataChange(null);
	}
	@Override
	public void onClick(View v) {
		
		// Only the field whose slot matches the stored ORIENTATION value is checked and sent; text
		// in the other three is ignored. A bad or duplicate ID shows that slot's toast and returns
		// before anything below runs.
		if (v.getId() == R.id.savebtn) {
			orentation = ExampleApplication.getInstance().getStringValue("ORIENTATION");
			String idString1 = input1.getText().toString();
			String idString2 = input2.getText().toString();
			String idString3 = input3.getText().toString();
			String idString4 = input4.getText().toString();
			if(!TextUtils.isEmpty(idString1) && orentation.equals("lf")){
				if(CheckId(idString1)){
					if(exist(idString1,1)){
						displayToast(R.string.toastexist1);
						return;
					}else{
						setId(idString1,1);
						hasinput = true;
					}

				}else{
					displayToast(R.string.toast1);
					return;
				}
			}
			
			if(!TextUtils.isEmpty(idString2) && orentation.equals("rf")){
				if(CheckId(idString2)){
					if(exist(idString2,2)){
						displayToast(R.string.toastexist2);
						return;
					}else{
						setId(idString2,2);
						hasinput = true;
					}
					
				}else{
					displayToast(R.string.toast2);
					return;
				}
			}
			
			if(!TextUtils.isEmpty(idString3) && orentation .equals("lr")){
				if(CheckId(idString3)){
					if(exist(idString3,3)){
						displayToast(R.string.toastexist3);
						return;
					}else{
						setId(idString3,3);
						hasinput = true;
					}
					
				}else{
					displayToast(R.string.toast3);
					return;
				}
			}
			
			if(!TextUtils.isEmpty(idString4) && orentation.equals("rr")){
				
				if(CheckId(idString4)){
					if(exist(idString4,4)){
						displayToast(R.string.toastexist4);
						return;
					}else{
						setId(idString4,4);
						hasinput = true;
					}
					
				}else{
					displayToast(R.string.toast4);
					return;
				}
			}

		}
		
		// A tick still pending from the last run ends it now: its cancel order goes out, and no
		// second countdown runs beside the next one.
		if (handler.hasMessages(0)) {
			handler.removeMessages(0);
			handler.handleMessage(handler.obtainMessage(0));
		}
		// A new run starts with no stop requested.
		isSend = false;
		switch (v.getId()) {
		case R.id.studybtn1:
			
			
			 // Study flow for slot 1: send the learn order, build the dialog with its countdown
			 // views, record lf as the ORIENTATION value for the receiver, then start ticking. The
			 // other three cases repeat this with slots 2 to 4 and rf, lr, rr.
			 mOrientation = 1;
			
			studyId(mOrientation);
			AlertDialog.Builder mBuilder = new AlertDialog.Builder(IdSettingActivity.this);
			
			View view = LayoutInflater.from(IdSettingActivity.this).inflate(
					R.layout.dialog_message, null);

			// mTextView and time_pb are shared fields that the handler and the receiver use, so
			// they always point at the views of the newest dialog.
			mTextView = view.findViewById(R.id.time_tv);
			time_pb = view.findViewById(R.id.time_pb);
			time_pb.setVisibility(View.VISIBLE);
			mBuilder.setView(view);
			mBuilder.setTitle("ID:");
			ExampleApplication.getInstance().setValue("ORIENTATION", "lf");
			mTimeLeft=TOTAL_TIME;
			mBuilder.setPositiveButton(language==0?R.string.dialog2:(language==1?R.string.dialog2ch: R.string.dialog2en), new DialogInterface.OnClickListener() {
				// Closes the dialog only once an ID has arrived; otherwise disEnableDismiss keeps
				// it on screen after the press. Setting mTimeLeft to 0 makes the next tick stop
				// the countdown, and isSend stays false, so no cancel order follows a successful
				// learn.
				public void onClick(DialogInterface dialog, int which) {
					if(backId!=null && !backId.equals("")){
						mTimeLeft=0;
						enableDismiss(dialog);
						backId="";
					}else{
						disEnableDismiss(dialog);
					}
					isSend = false;
				}
			});
			
			mBuilder.setNegativeButton(R.string.dialog3, new DialogInterface.OnClickListener() {
				// Closes the dialog and sets isSend, so the next tick sends the cancel order for
				// mOrientation and ends the countdown.
				public void onClick(DialogInterface dialog, int which) {
					mTimeLeft=0;
					backId = "";
					enableDismiss(dialog);
					isSend = true;
				}
			});
			
			mDialog = mBuilder.create();
			// Clearing mDialog on dismiss is what lets the receiver and onDestroy tell that no
			// dialog is open.
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					mDialog = null; 
				}
			});
			
			mDialog.setCanceledOnTouchOutside(false);// true点击外部消失
			// Back key and outside taps cannot close the dialog, so only its two buttons and the
			// timeout end it.
			mDialog.setCancelable(false);
			mDialog.show();
			handler.sendEmptyMessage(0);
			break;
		case R.id.studybtn2:

			mOrientation = 2;
			
			studyId(mOrientation);
			AlertDialog.Builder mBuilder2 = new AlertDialog.Builder(IdSettingActivity.this);
			
			View view2 = LayoutInflater.from(IdSettingActivity.this).inflate(
					R.layout.dialog_message, null);
			mTextView = view2.findViewById(R.id.time_tv);
			time_pb = view2.findViewById(R.id.time_pb);
			time_pb.setVisibility(View.VISIBLE);
			mBuilder2.setView(view2);
			mBuilder2.setTitle("ID:");
			ExampleApplication.getInstance().setValue("ORIENTATION", "rf");
			mTimeLeft = TOTAL_TIME;
			mBuilder2.setPositiveButton(language==0?R.string.dialog2:(language==1?R.string.dialog2ch: R.string.dialog2en), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if(backId!=null && !backId.equals("")){
						mTimeLeft=0;
						enableDismiss(dialog);
						backId = "";
					}else{
						disEnableDismiss(dialog);
					}
					isSend = false;
				}
			});
			
			mBuilder2.setNegativeButton(R.string.dialog3, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mTimeLeft=0;
					backId = "";
					enableDismiss(dialog);
					isSend = true;
				}
			});
			
			mDialog = mBuilder2.create();
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					mDialog = null; 
				}
			});
			
			mDialog.setCanceledOnTouchOutside(false);// true点击外部消失
			mDialog.setCancelable(false);
			mDialog.show();
			handler.sendEmptyMessage(0);
			break;
		case R.id.studybtn3:

			mOrientation = 3;
			
			studyId(mOrientation);
			AlertDialog.Builder mBuilder3 = new AlertDialog.Builder(IdSettingActivity.this);
			
			View view3 = LayoutInflater.from(IdSettingActivity.this).inflate(
					R.layout.dialog_message, null);

			mTextView = view3.findViewById(R.id.time_tv);
			time_pb = view3.findViewById(R.id.time_pb);
			time_pb.setVisibility(View.VISIBLE);
			mBuilder3.setView(view3);
			mBuilder3.setTitle("ID:");
			ExampleApplication.getInstance().setValue("ORIENTATION", "lr");
			mTimeLeft= TOTAL_TIME;
			mBuilder3.setPositiveButton(language==0?R.string.dialog2:(language==1?R.string.dialog2ch: R.string.dialog2en), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if(backId!=null && !backId.equals("")){
						mTimeLeft=0;
						enableDismiss(dialog);
						backId = "";
					}else{
						disEnableDismiss(dialog);
					}
					isSend = false;
				}
			});
			
			mBuilder3.setNegativeButton(R.string.dialog3, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mTimeLeft = 0;
					backId = "";
					enableDismiss(dialog);
					isSend = true;
				}
			});
			
			mDialog = mBuilder3.create();
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					mDialog = null; 
				}
			});
			
			mDialog.setCanceledOnTouchOutside(false);// true点击外部消失
			mDialog.setCancelable(false);
			mDialog.show();
			handler.sendEmptyMessage(0);
			break;
		case R.id.studybtn4:

			mOrientation = 4;
			
			studyId(mOrientation);
			AlertDialog.Builder mBuilder4 = new AlertDialog.Builder(IdSettingActivity.this);
			
			View view4 = LayoutInflater.from(IdSettingActivity.this).inflate(
					R.layout.dialog_message, null);
			// 倒计时控件
			mTextView = view4.findViewById(R.id.time_tv);
			time_pb = view4.findViewById(R.id.time_pb);
			time_pb.setVisibility(View.VISIBLE);
			mBuilder4.setView(view4);
			mBuilder4.setTitle("ID:");
			ExampleApplication.getInstance().setValue("ORIENTATION", "rr");
			mTimeLeft=TOTAL_TIME;
			mBuilder4.setPositiveButton(language==0?R.string.dialog2:(language==1?R.string.dialog2ch: R.string.dialog2en), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if(backId!=null && !backId.equals("")){
						mTimeLeft=0;
						enableDismiss(dialog);
						backId="";
					}else{
						disEnableDismiss(dialog);
					}
					isSend = false;
				}
			});
			
			mBuilder4.setNegativeButton(R.string.dialog3, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mTimeLeft=0;
					backId = "";
					enableDismiss(dialog);
					isSend = true;
				}
			});
			
			mDialog = mBuilder4.create();
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					mDialog = null; 
				}
			});
			
			mDialog.setCanceledOnTouchOutside(false);// true点击外部消失
			mDialog.setCancelable(false);
			mDialog.show();
			handler.sendEmptyMessage(0);
			break;

		default:
			break;
		}
		
		
	}
	
	
	/**
	 * Sets the showing flag declared on the dialog's superclass (Dialog for an AlertDialog) back
	 * to true, so the dismiss that follows a button press closes it again. A missing field or
	 * denied access is printed and ignored, and the dialog then behaves normally.
	 */
	public void enableDismiss(DialogInterface dialog) {
        try {
            Field field = dialog.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            // 将mShowing变量设为true，使对话框可以被关闭
            field.set(dialog, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the same showing flag, so the dismiss that AlertDialog runs after a button press
     * finds nothing showing and the dialog stays open. It stays that way until enableDismiss is
     * called.
     */
    public void disEnableDismiss(DialogInterface dialog) {
        try {
            Field field = dialog.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            // 将mShowing变量设为false，表示对话框已关闭
            field.set(dialog, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
	/**
	 * True when the ID, spaces dropped and case ignored, is the stored ID of another tyre.
	 */
	private boolean exist(String idString, int i) {
		// Slot i is skipped, so saving a slot's own stored ID again is allowed. Example: i=2,
		// input "aabb ccdd" and strid1 "AABBCCDD" give "aabbccdd" against slot 1, a match, so the
		// result is true. The stored values are compared as they are, without stripping.
		String[] stored = {strid1, strid2, strid3, strid4};
		for (int j = 0; j < stored.length; j++) {
			if (j + 1 != i && idString.trim().replace(" ", "").equalsIgnoreCase(stored[j])) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Example: group 3 builds an order that starts with the bytes 4 and 3.
	 */
	private void setId(String editString, int group) {
		// Order is opcode 4, then the group, then the 8 hex digits, stripped as CheckId strips them.
		byte[] order1=new byte[]{4,(byte) group};
		byte[] order=UtilsConfig.uniteBytes(order1, UtilsConfig.chatOrders(editString.trim().replace(" ", "")));
		
		writeOrder(order);
	}
	private boolean CheckId(String str) {
		// Spaces are removed before matching, so "1a2b 3c4d" passes as "1a2b3c4d", while a 7-digit
		// or non-hex string fails.
		str = str.trim().replace(" ", "");
		String regex="^([A-Fa-f0-9]{8})$";
		Pattern p=Pattern.compile(regex);
		Matcher m=p.matcher(str);
		if(m.matches() && str.length()==8){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Learn order: opcode 6 then the slot number 1 to 4; the matching cancel below uses opcode 7
	 * with the same slot.
	 */
	private void studyId(int group) {
		byte[] order1=new byte[]{6,(byte) group};
		byte[] order=UtilsConfig.uniteBytes(order1);
		writeOrder(order);
	}

	private void cancelStudyId(int group) {
		
		byte[] order1=new byte[]{7,(byte) group};
		byte[] order=UtilsConfig.uniteBytes(order1);
		writeOrder(order);
	
		
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Losing focus does not reset the flag; only the idle handler clears it.
		if(hasFocus){
			this.hasFocus=true;
		}
	}
	
	
	
	/**
	 * Watches one field and records that field's slot as ORIENTATION on every change, typed or set
	 * from code, so the save button later acts on the last field changed.
	 */
	class textSelfWatcher implements TextWatcher{

		private EditText editText;
		public textSelfWatcher(EditText editText) {
			this.editText = editText;
		}
		@Override
		public void afterTextChanged(Editable s) {
			Log.d("TAG","afterTextChanged--------------->");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			Log.d("TAG","beforeTextChanged--------------->");
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Log.d("TAG","onTextChanged--------------->");
			
			// Keeps the caret at the end after each change.
			CharSequence text = editText.getText();
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
			if(editText==input1){
				ExampleApplication.getInstance().setValue("ORIENTATION", "lf");
			}else if(editText==input2){
				ExampleApplication.getInstance().setValue("ORIENTATION", "rf");
			}else if(editText==input3){
				ExampleApplication.getInstance().setValue("ORIENTATION", "lr");
			}else if(editText==input4){
				ExampleApplication.getInstance().setValue("ORIENTATION", "rr");
			}
		}
		
	}
	
	
	/**
	 * Takes the learned ID from the "id" extra. When a dialog is open it shows the ID and the
	 * success text, hides the progress bar and sets mTimeLeft to 0 so the countdown stops at the
	 * next tick. The ID then goes into the field named by ORIENTATION, which the study button set,
	 * so it lands in the slot being learned. A null extra changes no view.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		 
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if (intent.getAction().equals("com.teldelia.ble.taiya.studysuccess")) {
				final String deviceID = intent.getStringExtra("id");
				backId=deviceID;
				
				if (backId != null) {
					if (mDialog != null) {
						mDialog.setTitle("ID:" + backId);
						mTextView.setText( mContext.getResources().getString(R.string.study_success));
						
						
						mTimeLeft = 0;
						
						time_pb.setVisibility(View.GONE);
					}
					
					orentation = ExampleApplication.getInstance().getStringValue("ORIENTATION");
					
					if(orentation !=null){
						if(orentation.equals("lf")){
							input1.setText(backId);
						}else if(orentation.equals("rf")){
							input2.setText(backId);
						}else if(orentation.equals("lr")){
							input3.setText(backId);
						}else if(orentation.equals("rr")){
							input4.setText(backId);
						}
					}
					
				}
			}
		}
	};
}
