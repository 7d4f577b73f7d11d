/*
 * Lets the user pick two of four tyre positions by tapping labels, then asks for confirmation
 * before sending a swap command. Taps go through onClick, which either deselects a label already
 * chosen or adds it through pushId. The shared ids list holds the picks in tap order, and each
 * chosen label gets the boxed background. When the list reaches two entries, dialog builds a
 * localized prompt naming both tyres, and confirming passes the pair to ChangeId, which hands it
 * to writeOrder.
 */
package com.teldelia.ble.taiya2.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldelia.ble.taiya2.ExampleApplication;
import com.teldelia.ble.taiya2.R;

import java.util.ArrayList;
import java.util.List;

public class ChangeActivity extends OtherBaseActivity implements View.OnClickListener {
	/**
	 * Selected positions (1 to 4) in tap order; pushId keeps it at two entries or fewer, and
	 * dialog reads the first two.
	 */
	private List<Integer> ids = new ArrayList<Integer>();
	private RelativeLayout rela1,rela2,rela3,rela4;
	private TextView textView1,textView2,textView3,textView4;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change);
		textView1 = findViewById(R.id.textView1);
		textView2 = findViewById(R.id.textView2);
		textView3 = findViewById(R.id.textView3);
		textView4 = findViewById(R.id.textView4);
		textView1.setOnClickListener(this);
		textView2.setOnClickListener(this);
		textView3.setOnClickListener(this);
		textView4.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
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

	@Override
	public void onDataChange(Uri data) {

	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	protected void onSettingChange() {
	}

	@Override
	public void onClick(View v) {
		// Each label toggles: tapping a selected one removes it by index and clears its highlight,
		// otherwise it is added through pushId.
		switch (v.getId()) {
		case R.id.textView1:
			int index1 = Exist(1);
			if(index1!=-1){
				ids.remove(index1);
				textView1.setBackground(null);
			}else{
				pushId(1);
			}
			break;
		case R.id.textView2:
			int index2 = Exist(2);
			if(index2!=-1){
				ids.remove(index2);
				textView2.setBackground(null);
			}else{
				pushId(2);
			}
			break;
		case R.id.textView3:
			int index3 = Exist(3);
			if(index3!=-1){
				ids.remove(index3);
				textView3.setBackground(null);
			}else{
				pushId(3);
			}
			break;
		case R.id.textView4:
			int index4 = Exist(4);
			if(index4!=-1){
				ids.remove(index4);
				textView4.setBackground(null);
			}else{
				pushId(4);
			}
			break;
		default:
			break;
		}
		
	}
	/**
	 * Returns the index of the first entry equal to i, or -1; e.g. with ids [3, 1], Exist(1) stops
	 * at 1, while Exist(2) counts to 2, which equals the size, so -1.
	 */
	private int Exist(int i) {
		int index=0;
		for (int j : ids) {
			if(j==i){
				break;
			}else{
				index++;
			}
		}
		if(index==ids.size())index=-1;
		return index;
	}
	
	private void pushId(int id) {
		if(ids.size() == 0 && id == 0){
			textView1.setBackground(null);
			textView2.setBackground(null);
			textView3.setBackground(null);
			textView4.setBackground(null);
		}
		// Trims from the end until one entry remains, clearing each removed highlight, so the
		// earliest pick stays and a new tap replaces the second; e.g. ids [1, 3] plus a tap on 2
		// drops 3 and ends as [1, 2].
		while(ids.size()>=2){
			int lastId = ids.get(ids.size()-1);
			switch (lastId) {
			case 1:
				textView1.setBackground(null);
				break;
			case 2:
				textView2.setBackground(null);
				break;
			case 3:
				textView3.setBackground(null);
				break;
			case 4:
				textView4.setBackground(null);
				break;
			default:
				break;
			}
			ids.remove(ids.size()-1);
		}
		
		ids.add(id);
		
		switch (id) {
		case 1:
			textView1.setBackgroundResource(R.drawable.change_box_3x);
			break;
		case 2:
			textView2.setBackgroundResource(R.drawable.change_box_3x);
			break;
		case 3:
			textView3.setBackgroundResource(R.drawable.change_box_3x);
			break;
		case 4:
			textView4.setBackgroundResource(R.drawable.change_box_3x);
			break;
		default:
			break;
		}
		// The prompt opens each time the list reaches two, including after a replacement.
		if(ids.size()==2){
			dialog();
		}
		
	}
	protected void dialog() {
		// A stored value of 3 is resolved through getLanguage; then 0 picks the plain strings, 1
		// the ch variants and any other value the en variants for the title and confirm button,
		// while the cancel text stays the same.
		int language  = ExampleApplication.getInstance().getIntValue("LANGUAGE");
		if(language==3){
			language = getLanguage();
		}
		// Copied into finals so the confirm handler sends the pair shown in the message even if
		// ids changes before the button is pressed.
		final int id1 = ids.get(0);final int id2 = ids.get(1);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.dialog4)+" "+getTyreName(id1)
				+" "+getResources().getString(R.string.dialog5)+" "+getTyreName(id2));
		builder.setTitle(language == 0 ? R.string.dialog1 : (language == 1 ? R.string.dialog1ch: R.string.dialog1en));
		builder.setPositiveButton(language == 0 ? R.string.dialog2 : (language == 1 ? R.string.dialog2ch: R.string.dialog2en), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ChangeId(id1,id2);
			}

			
		});
		builder.setNegativeButton(R.string.dialog3, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create() ;
		dialog.show();
	}
	
	protected void ChangeId(final int id1, final int id2) {
		// Three-byte command: a fixed leading byte, then the two positions, each narrowed to a
		// byte.
		byte[] data = new byte[]{(byte) 0xe5,(byte) id1,(byte) id2};
		writeOrder(data); 
	}
	/**
	 * Maps positions 1 to 4 to their display strings; any other value yields null.
	 */
	private String getTyreName(int id) {
		String str = null;
		switch (id) {
		case 1:
			str = getResources().getString(R.string.carlunzi1);
			break;
		case 2:
			str = getResources().getString(R.string.carlunzi2);
			break;
		case 3:
			str = getResources().getString(R.string.carlunzi3);
			break;
		case 4:
			str = getResources().getString(R.string.carlunzi4);
			break;
		default:
			break;
		}
		return str;
	}

}
