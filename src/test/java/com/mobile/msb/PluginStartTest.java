/*
 * Checks how the plugin's entry activity routes between screens, driving it directly under
 * Robolectric instead of through the full flow. The start helper builds and sets up a fresh plugin
 * for each scenario and replaces the shared plugin field, so answer always talks to the latest
 * one. A test starts the plugin, reads the screen it launched, then feeds results back one at a
 * time to see what opens next. Some tests also seed the static page list and the signature string
 * on the plugin before answering, because the plugin reads those at the moment it handles a
 * result.
 */
package com.mobile.msb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.mobile.msb.activity.MSBPluginActivity;
import com.mobile.msb.activity.ScanActivity;
import com.mobile.msb.activity.SignaturePadActivity;
import com.mobile.msb.bean.ImageMetaData;
import com.mobile.msb.bean.ScanSession;
import com.mobile.msb.constant.ScanConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PluginStartTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private MSBPluginActivity plugin;

	/**
	 * A null argument leaves that extra out of the intent altogether, so a test can check the
	 * plugin's behaviour when the extra is absent rather than zero. The returned intent is the
	 * first screen the plugin launched for a result during setup.
	 */
	private Intent start(Integer selectContent, Integer requestCode) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MSBPluginActivity.class);
		if (selectContent != null) {
			intent.putExtra(ScanConstants.OPEN_INTENT_PREFERENCE, selectContent);
		}
		if (requestCode != null) {
			intent.putExtra(ScanConstants.REQUEST_CODE, requestCode);
		}
		plugin = Robolectric.buildActivity(MSBPluginActivity.class, intent).setup().get();
		return shadowOf(plugin).getNextStartedActivityForResult().intent;
	}

	/** Hands the plugin's last started screen the result, and returns what the plugin starts next. */
	private ShadowActivity.IntentForResult answer(Intent started, Intent data) {
		shadowOf(plugin).receiveResult(started, Activity.RESULT_OK, data);
		// Returns null when handling the result launched nothing, which the tests use to detect
		// that the plugin ended.
		return shadowOf(plugin).getNextStartedActivityForResult();
	}

	@Test
	public void startOpensThePickingStepForADocumentAndThePadForADrawnSignature() {
		// No request code is given here, yet the assertions expect 99 on the started screen, so
		// the plugin supplies that value when the extra is missing. The source preference is
		// expected to arrive on the picking screen as 4.
		Intent document = start(ScanConstants.OPEN_CAMERA, null);
		assertEquals(ScanActivity.class.getName(), document.getComponent().getClassName());
		assertEquals(4, document.getIntExtra(ScanConstants.OPEN_INTENT_PREFERENCE, 0));
		assertEquals(99, document.getIntExtra(ScanConstants.REQUEST_CODE, 0));

		Intent scannedSignature = start(ScanConstants.OPEN_MEDIA, 100);
		assertEquals(ScanActivity.class.getName(), scannedSignature.getComponent().getClassName());
		assertEquals(100, scannedSignature.getIntExtra(ScanConstants.REQUEST_CODE, 0));

		// With a request code but no source preference, the plugin opens the signature pad instead
		// of the picking screen.
		Intent drawn = start(null, 100);
		assertEquals(SignaturePadActivity.class.getName(), drawn.getComponent().getClassName());
	}

	@Test
	public void fragmentCodeRestartAndDiscardOpenTheScreensTheyName() {
		Intent started = start(ScanConstants.OPEN_MEDIA, null);
		Uri page = Uri.parse("content://media/external/images/media/7");
		// Each result's fragment code and page URI must reappear on the next started screen.
		// Chaining started to next makes every round answer the screen the previous round opened.
		for (int code : new int[] { 7, 8, 9, 10 }) {
			Intent next = answer(started, new Intent().putExtra(ScanConstants.FRAGMENT_CODE, code).putExtra(ScanConstants.URI, page)).intent;
			assertEquals(code, next.getIntExtra(ScanConstants.OPEN_INTENT_PREFERENCE, 0));
			assertEquals(page, next.getParcelableExtra(ScanConstants.URI));
			started = next;
		}
		Intent restart = answer(started, new Intent().putExtra(ScanConstants.RESTART, true)).intent;
		// A restart goes back to the source the plugin was started with, here the gallery.
		assertEquals(ScanConstants.OPEN_MEDIA, restart.getIntExtra(ScanConstants.OPEN_INTENT_PREFERENCE, 0));

		// The discard branch depends on the static page list: with one page the plugin reopens the
		// page list at code 10, and with an empty list it starts nothing and finishes.
		MSBPluginActivity.imageList = new ArrayList<ImageMetaData>();
		MSBPluginActivity.imageList.add(new ImageMetaData("A4 (210mm x 297mm)", page, null, page, "portrait", "color", 0, null));
		Intent pageList = answer(restart, new Intent().putExtra(ScanConstants.DISCARD_OPTION, true)).intent;
		assertEquals(10, pageList.getIntExtra(ScanConstants.OPEN_INTENT_PREFERENCE, 0));

		MSBPluginActivity.imageList.clear();
		assertNull(answer(pageList, new Intent().putExtra(ScanConstants.DISCARD_OPTION, true)));
		assertTrue(plugin.isFinishing());
	}

	@Test
	public void stopPluginReturnsThePdfPathAndEmptiesThePages() throws Exception {
		Intent started = start(ScanConstants.OPEN_MEDIA, null);
		// The image sits in a/b, and the assertion below expects the PDF in a sibling folder,
		// a/MSBPDFs.
		File jpeg = Pages.jpeg(new File(tmp.getRoot(), "a/b"), "page.jpg", 120, 160);
		MSBPluginActivity.imageList = new ArrayList<ImageMetaData>();
		MSBPluginActivity.imageList.add(new ImageMetaData("A4 (210mm x 297mm)", Uri.fromFile(jpeg), null,
				Uri.fromFile(jpeg), "Automatic", "color", 0, null));

		// With no document name set, the PDF takes its name from the page's image file, so
		// page.jpg becomes page.pdf.
		ScanSession.getInstance().setDocumentName(null);

		assertNull(answer(started, new Intent().putExtra(ScanConstants.STOP_PLUGIN, true)));

		assertEquals(Activity.RESULT_OK, shadowOf(plugin).getResultCode());
		String path = shadowOf(plugin).getResultIntent().getStringExtra(ScanConstants.FILE_PATH);
		assertEquals(new File(tmp.getRoot(), "a/MSBPDFs/page.pdf").getAbsolutePath(), path);
		assertTrue(new File(path).length() > 0);
		// The page list is set to null after a successful stop rather than cleared.
		assertNull(MSBPluginActivity.imageList);

		// A PDF that can't be written ends the plugin cancelled, and the page's image stays.
		started = start(ScanConstants.OPEN_MEDIA, null);
		File kept = Pages.jpeg(new File(tmp.getRoot(), "a/b"), "kept.jpg", 120, 160);
		// mkdirs makes a directory at the exact path the PDF would take, so the file can't be
		// created there.
		new File(tmp.getRoot(), "a/MSBPDFs/kept.pdf").mkdirs();
		MSBPluginActivity.imageList = new ArrayList<ImageMetaData>();
		MSBPluginActivity.imageList.add(new ImageMetaData("A4 (210mm x 297mm)", Uri.fromFile(kept), null,
				Uri.fromFile(kept), "Automatic", "color", 0, null));
		assertNull(answer(started, new Intent().putExtra(ScanConstants.STOP_PLUGIN, true)));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(plugin).getResultCode());
		assertTrue(kept.exists());
	}

	@Test
	public void scanFinishHandsTheSignatureBackAndCancelEnds() throws Exception {
		Intent pad = start(null, 100);
		Bitmap signature = Pages.page(40, 30);
		// The signature is placed on the plugin's static field before the pad answers, because the
		// finish result carries only a flag and the plugin copies the string from that field into
		// its own result.
		MSBPluginActivity.base64Signature = MSBPluginActivity.encodeBitmapToBase64Binary(signature);
		answer(pad, new Intent().putExtra("SCAN_FINISH", true));
		String text = shadowOf(plugin).getResultIntent().getStringExtra("base64Signature");
		byte[] png = Base64.decode(text, Base64.DEFAULT);
		Bitmap decoded = BitmapFactory.decodeByteArray(png, 0, png.length);
		// Two pixels are compared: one in the middle of the bitmap and one near its corner, so the
		// check covers both the drawn area and the background after the PNG round trip.
		assertEquals(signature.getPixel(20, 15), decoded.getPixel(20, 15));
		assertEquals(signature.getPixel(1, 1), decoded.getPixel(1, 1));

		Intent document = start(ScanConstants.OPEN_CAMERA, null);
		// A cancelled result with no data from the picking screen ends the plugin cancelled as
		// well.
		shadowOf(plugin).receiveResult(document, Activity.RESULT_CANCELED, null);
		assertTrue(plugin.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(plugin).getResultCode());
	}
}
