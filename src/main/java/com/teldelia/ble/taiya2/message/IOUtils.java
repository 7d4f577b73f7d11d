/*
 * Builds one Tyre from the current row of a database cursor: the id (1 to 4) picks which numbered
 * set of columns is read. The caller must have moved the cursor onto a row first; the cursor's
 * position is not changed here.
 */
package com.teldelia.ble.taiya2.message;

import android.database.Cursor;

import com.teldelia.ble.taiya2.vo.Tyre;

/**
 * 用来从数据库游标读取数据
 */
public class IOUtils {

	/**
	 * 读取Tyre数据
	 * 
	 * @param cursor 数据库游标
	 * @param id 轮胎编号（1-4）
	 * @return 读取到的Tyre
	 */
	public static Tyre getTyre(Cursor cursor, int id) {
		Tyre tyre = new Tyre();
		// The id is set before the switch, so the returned Tyre carries it even when no columns
		// are read.
		tyre.setId(id);

		// The id is the column suffix, e.g. id 3 reads ir3, dl3, tw3, ty3 and distype3.
		switch (id) {
		case 1:
			tyre.setIr(cursor.getInt(cursor.getColumnIndex("ir1")));
			tyre.setDl(cursor.getInt(cursor.getColumnIndex("dl1")));
			tyre.setTw(cursor.getInt(cursor.getColumnIndex("tw1")));
			tyre.setTy(cursor.getInt(cursor.getColumnIndex("ty1")));
			tyre.setDis(cursor.getInt(cursor.getColumnIndex("distype1")));
			break;
		case 2:
			tyre.setIr(cursor.getInt(cursor.getColumnIndex("ir2")));
			tyre.setDl(cursor.getInt(cursor.getColumnIndex("dl2")));
			tyre.setTw(cursor.getInt(cursor.getColumnIndex("tw2")));
			tyre.setTy(cursor.getInt(cursor.getColumnIndex("ty2")));
			tyre.setDis(cursor.getInt(cursor.getColumnIndex("distype2")));
			break;
		case 3:
			tyre.setIr(cursor.getInt(cursor.getColumnIndex("ir3")));
			tyre.setDl(cursor.getInt(cursor.getColumnIndex("dl3")));
			tyre.setTw(cursor.getInt(cursor.getColumnIndex("tw3")));
			tyre.setTy(cursor.getInt(cursor.getColumnIndex("ty3")));
			tyre.setDis(cursor.getInt(cursor.getColumnIndex("distype3")));
			break;
		case 4:
			tyre.setIr(cursor.getInt(cursor.getColumnIndex("ir4")));
			tyre.setDl(cursor.getInt(cursor.getColumnIndex("dl4")));
			tyre.setTw(cursor.getInt(cursor.getColumnIndex("tw4")));
			tyre.setTy(cursor.getInt(cursor.getColumnIndex("ty4")));
			tyre.setDis(cursor.getInt(cursor.getColumnIndex("distype4")));
			break;

		// Any id outside 1 to 4 reads no columns, so only the id is set on the returned Tyre.
		default:
			break;
		}

		return tyre;
	}

}
