/*
 * Renders an HTML img tag from a source, with an optional size, alt text and alignment.
 */
package com.solvarel.util;

public class ESImage {
	private String src_;
	private String align_ = null;
	private String alt_ = null;
	private int w_ = 0;
	private int h_ = 0;

	public void setAlign(String a) {
		align_ = a;
	}

	public void setAlt(String a) {
		alt_ = a;
	}

	public void setSize(int w, int h) {
		w_ = w;
		h_ = h;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer("<img src=\"");
		sb.append(src_ + "\"");
		// Zero or negative sizes are left out, so new ESImage("x.gif", 10, 0) renders <img
		// src="x.gif" width=10>.
		if (w_ > 0)
			sb.append(" width=" + w_);
		if (h_ > 0)
			sb.append(" height=" + h_);
		if (alt_ != null)
			sb.append(" alt=\"" + alt_ + "\"");
		if (align_ != null)
			sb.append(" align=" + align_);
		sb.append(">");
		return sb.toString();
	}

	public ESImage(String src) {
		src_ = src;
	}

	public ESImage(String src, int w, int h) {
		src_ = src;
		setSize(w, h);
	}
}
