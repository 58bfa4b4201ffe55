/*
 * Holds the settings and image Uris for one scanned page: page size, document and color modes,
 * rotation, corner points and a selection flag. Uri and PointF are not Serializable, so the
 * default fields go through normal serialization. writeObject then appends the four transient
 * fields as one Object array: the three Uris as strings and the points as float pairs. readObject
 * reads that array back by index, so the two methods must keep the same order.
 */
package com.mobile.msb.bean;

import android.graphics.PointF;
import android.net.Uri;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ImageMetaData implements Serializable {
	private String	pageSize;
	private String	docMode;
	// Uri and PointF are not Serializable: writeObject and readObject carry these four.
	private transient Uri	scannedImageUri;
	private transient Uri	resetImageUri;
	private String	colorMode;
	/**
	 * writeObject casts every value in this map to PointF, so any other value type makes
	 * serialization fail with a ClassCastException.
	 */
	private transient Map	points;
	private int		rotation;
	private transient Uri	finalImageUri;
	private boolean	selected;

	public ImageMetaData(String pageSize, Uri scannedImageUri, Uri resetImageUri, Uri finalImageUri, String docMode,
			String colorMode, int rotation, Map points) {
		super();
		this.pageSize = pageSize;
		this.scannedImageUri = scannedImageUri;
		this.docMode = docMode;
		this.rotation = rotation;
		this.points = points;
		this.colorMode = colorMode;
		this.resetImageUri = resetImageUri;
		this.finalImageUri = finalImageUri;
		// selected is never taken from the caller; every new instance starts unselected.
		this.selected = false;
	}

	public String getColorMode() {
		return colorMode;
	}

	public String getDocMode() {
		return docMode;
	}

	public Uri getFinalImageUri() {
		return finalImageUri;
	}

	public String getPageSize() {
		return pageSize;
	}

	public Map getPoints() {
		return points;
	}

	public Uri getResetImageUri() {
		return resetImageUri;
	}

	public int getRotation() {
		return rotation;
	}

	public Uri getScannedImageUri() {
		return scannedImageUri;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setColorMode(String colorMode) {
		this.colorMode = colorMode;
	}

	public void setDocMode(String docMode) {
		this.docMode = docMode;
	}

	public void setFinalImageUri(Uri finalImageUri) {
		this.finalImageUri = finalImageUri;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public void setPoints(Map points) {
		this.points = points;
	}

	public void setResetImageUri(Uri resetImageUri) {
		this.resetImageUri = resetImageUri;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public void setScannedImageUri(Uri scannedImageUri) {
		this.scannedImageUri = scannedImageUri;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Writes the URIs as their text and each point, a PointF, as {x, y}.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// A null points map stays null here, so readObject leaves points null. An empty map comes
		// back as an empty HashMap.
		HashMap<Object, float[]> corners = null;
		if (points != null) {
			corners = new HashMap<Object, float[]>();
			for (Object key : points.keySet()) {
				PointF point = (PointF) points.get(key);
				// A point PointF(12.5, 40) is stored as {12.5f, 40f}, which readObject turns back
				// into an equal PointF.
				corners.put(key, new float[] { point.x, point.y });
			}
		}
		// Index 0 is the scanned Uri, 1 the reset Uri, 2 the final Uri and 3 the corners map.
		// readObject depends on this order.
		out.writeObject(new Object[] { text(scannedImageUri), text(resetImageUri), text(finalImageUri), corners });
	}

	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// After defaultReadObject the transient fields are still null, so they are filled only
		// from this array.
		Object[] fields = (Object[]) in.readObject();
		scannedImageUri = uri(fields[0]);
		resetImageUri = uri(fields[1]);
		finalImageUri = uri(fields[2]);
		if (fields[3] != null) {
			// The rebuilt map is always a HashMap, whatever Map type was serialized, and keys are
			// reused as deserialized.
			points = new HashMap<Object, PointF>();
			for (Map.Entry<Object, float[]> corner : ((Map<Object, float[]>) fields[3]).entrySet()) {
				points.put(corner.getKey(), new PointF(corner.getValue()[0], corner.getValue()[1]));
			}
		}
	}

	/**
	 * A null Uri becomes null text, and uri() turns null back into null, so a missing Uri
	 * round-trips as null.
	 */
	private static String text(Uri uri) {
		return uri == null ? null : uri.toString();
	}

	private static Uri uri(Object text) {
		return text == null ? null : Uri.parse((String) text);
	}

	@Override
	public String toString() {
		return "ImageMetaData [pageSize=" + pageSize + ", scannedImageUri=" + scannedImageUri + ", docMode=" + docMode
				+ ", resetImageUri=" + resetImageUri + ", colorMode=" + colorMode + ", points=" + points + ", rotation="
				+ rotation + ", finalImageUri=" + finalImageUri + ", isSelected=" + selected + "]";
	}

}
