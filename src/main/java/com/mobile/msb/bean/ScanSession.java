/*
 * Holds a single process-wide record of the scan in progress: original, reset and final image
 * Uris, corner points, rotation and document name. getInstance creates the one instance lazily
 * under the class lock, and clone refuses to copy it. Callers share this same mutable object, and
 * the setters and getters are not synchronized.
 */
package com.mobile.msb.bean;

import android.net.Uri;

import java.util.Map;

public class ScanSession {

	private Uri originalUri;
	private Uri resetUri;
	private Uri finalImageUri;
	private Map points;
	private int rotation;
	private String documentName;
	private static ScanSession instance;

	private ScanSession() {
		super();
	}

	public static synchronized ScanSession getInstance() {
		// Only the first call creates the instance; every later call returns that same object.
		if (instance == null) {
			instance = new ScanSession();
		}
		return instance;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		// Cloning always fails, so no second copy of the session can exist through clone.
		throw new CloneNotSupportedException();
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public void setOriginalUri(Uri originialUri) {
		this.originalUri = originialUri;
	}

	public void setDocumentName(String documentName) {
		this.documentName = documentName;
	}

	public void setPoints(Map points) {
		this.points = points;
	}

	public Uri getOriginalUri() {
		return originalUri;
	}

	public void setResetUri(Uri resetUri) {
		this.resetUri = resetUri;
	}

	public Uri getResetUri() {
		return resetUri;
	}

	public void setFinalImageUri(Uri finalImageUri) {
		this.finalImageUri = finalImageUri;
	}

	public Uri getFinalImageUri() {
		return finalImageUri;
	}

	public Map getPoints() {
		return points;
	}

	public int getRotation() {
		return rotation;
	}

	public String getDocumentName() {
		return documentName;
	}

	@Override
	public String toString() {
		return "MSBPluginBean [originalUri=" + originalUri + ", resetUri="
				+ resetUri + ", finalImageUri=" + finalImageUri + ", points="
				+ points + ", rotation=" + rotation + ", documentName="
				+ documentName + "]";
	}

}
