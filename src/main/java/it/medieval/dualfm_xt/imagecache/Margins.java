/*
 * An immutable value holding four offsets. The constructor takes them in the order left, right,
 * top, bottom.
 */
package it.medieval.dualfm_xt.imagecache;

final class Margins {

	public final int left;
	public final int right;
	public final int top;
	public final int bottom;

	public Margins(int left, int right, int top, int bottom) {
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}
}
