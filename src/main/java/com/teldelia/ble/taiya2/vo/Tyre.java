/*
 * A plain holder for one tyre's reading. Its fields ir, dl, tw and ty match the provider columns
 * irN, dlN, twN and tyN, and dis matches distypeN. id and dis have setters only.
 */
package com.teldelia.ble.taiya2.vo;

/**
 * One tyre's values as the receiver reports them: alarm flags, battery, temperature (°C),
 * pressure (tenths of a bar) and display type.
 */
public class Tyre {
	private int id;
	private int ir;
	private int dl;
	private int tw;
	private int ty;
	private int dis;

	public void setId(int id) {
		this.id = id;
	}

	public int getIr() {
		return ir;
	}

	public void setIr(int ir) {
		this.ir = ir;
	}

	public int getDl() {
		return dl;
	}

	public void setDl(int dl) {
		this.dl = dl;
	}

	public int getTw() {
		return tw;
	}

	public void setTw(int tw) {
		this.tw = tw;
	}

	public int getTy() {
		return ty;
	}

	public void setTy(int ty) {
		this.ty = ty;
	}

	public void setDis(int dis) {
		this.dis = dis;
	}
}
