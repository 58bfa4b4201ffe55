package com.mobile.msb.bean;

import android.net.Uri;

import java.io.Serializable;
import java.util.Map;

/**
 * State of one scanned page: three image URIs (scanned, reset, final), the points map, rotation,
 * page size, and the doc and color modes.
 */
public class ImageMetaData implements Serializable {
	private String	pageSize;
	private String	docMode;
	private Uri		scannedImageUri;
	private Uri		resetImageUri;
	private String	colorMode;
	private Map		points;
	private int		rotation;
	private Uri		finalImageUri;
	private boolean	selected;

	/**
	 * Argument order differs from field order: the three URIs come second to fourth, and rotation
	 * comes before points at the end.
	 */
	public ImageMetaData(String pageSize, Uri scannedImageUri, Uri resetImageUri, Uri finalImageUri, String docMode,
			String colorMode, int rotation, Map points) {
		super();
		this.pageSize = pageSize;
		this.scannedImageUri = scannedImageUri;
		this.docMode = docMode;
		this.rotation = rotation;
		// The map is kept by reference, so later changes the caller makes to it show through here.
		this.points = points;
		this.colorMode = colorMode;
		this.resetImageUri = resetImageUri;
		this.finalImageUri = finalImageUri;
		// Every instance starts unselected; only setSelected changes this.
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

	@Override
	public String toString() {
		return "ImageMetaData [pageSize=" + pageSize + ", scannedImageUri=" + scannedImageUri + ", docMode=" + docMode
				+ ", resetImageUri=" + resetImageUri + ", colorMode=" + colorMode + ", points=" + points + ", rotation="
				+ rotation + ", finalImageUri=" + finalImageUri + ", isSelected=" + selected + "]";
	}

}
