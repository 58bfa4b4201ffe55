/*
 * Exercises the drawn-signature pad and the scanned-signature path through the shared Flow driver.
 * Named steps such as draw, clear_button and save_button act on the running screens, and the
 * static page list and the device's last result are read to check the outcome. The pad is reached
 * by starting the plugin with the signature request code and no source preference.
 */
package com.mobile.msb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;

import com.itextpdf.text.pdf.PdfReader;
import com.mobile.msb.activity.MSBPluginActivity;
import com.mobile.msb.constant.ScanConstants;
import com.mobile.msb.fragment.ResultFragment;
import com.mobile.msb.signaturepad.views.SignaturePad;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignatureTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Flow pad() throws Exception {
		Intent drawn = new Intent(RuntimeEnvironment.getApplication(), MSBPluginActivity.class)
				.putExtra(ScanConstants.REQUEST_CODE, ScanConstants.SIGNATURE_REQUEST_CODE);
		// Omitting the source preference is what sends the plugin to the pad rather than to
		// document scanning.
		return new Flow(tmp.getRoot()).start(drawn);
	}

	/**
	 * Samples every second pixel in each direction, a quarter of the bitmap, and counts only exact
	 * opaque black, so antialiased stroke edges don't count. Only comparisons between counts are
	 * asserted, so sampling is enough.
	 */
	private static int blackPixels(Bitmap bitmap) {
		int black = 0;
		for (int y = 0; y < bitmap.getHeight(); y += 2) {
			for (int x = 0; x < bitmap.getWidth(); x += 2) {
				black += bitmap.getPixel(x, y) == Color.BLACK ? 1 : 0;
			}
		}
		return black;
	}

	@Test
	public void strokesEnableSaveAndClearWhichEmptiesThePad() throws Exception {
		Flow flow = pad();
		SignaturePad signaturePad = (SignaturePad) flow.view("signature_pad");
		// Save starts disabled on an empty pad and only becomes enabled once a stroke has been
		// drawn.
		assertFalse(flow.view("save_button").isEnabled());
		flow.steps("draw");
		assertTrue(flow.view("save_button").isEnabled() && flow.view("clear_button").isEnabled());
		int oneStroke = blackPixels(signaturePad.getTransparentSignatureBitmap());
		flow.steps("draw:2");
		// A second drawing step must add black on top of the first stroke instead of replacing it.
		assertTrue(oneStroke > 0 && blackPixels(signaturePad.getTransparentSignatureBitmap()) > oneStroke);

		flow.steps("clear_button");
		assertEquals(0, blackPixels(signaturePad.getTransparentSignatureBitmap()));
		assertFalse(flow.view("save_button").isEnabled() || flow.view("clear_button").isEnabled());
	}

	@Test
	public void saveHandsTheStrokesOnATransparentBackgroundToTheCaller() throws Exception {
		Flow flow = pad().steps("draw");
		View signaturePad = flow.view("signature_pad");
		flow.steps("save_button");
		String base64 = flow.device.lastResult.getStringExtra("base64Signature");
		byte[] png = Base64.decode(base64, Base64.DEFAULT);
		Bitmap signature = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals(signaturePad.getWidth(), signature.getWidth());
		// The corner pixel is checked against full transparency, so a saved signature carries no
		// filled background.
		assertEquals(Color.TRANSPARENT, signature.getPixel(0, 0));
		assertTrue(blackPixels(signature) > 0);
	}

	@Test
	public void aScannedSignatureIsOnePageWithoutPageControlsAndEndsAsAPdf() throws Exception {
		// Request code 100 with a gallery source is the scanned-signature path: the crop step
		// leads straight to the edit screen, with no page list in between.
		Flow flow = new Flow(tmp.getRoot()).start(Flow.intent(ScanConstants.OPEN_MEDIA, 100)).steps("scanButton");
		assertTrue(flow.fragment() instanceof ResultFragment);
		for (String control : new String[] { "pageSizeButton", "colorButton", "rotateButton" }) {
			assertEquals(View.GONE, flow.view(control).getVisibility());
		}
		// Going back and cropping again must replace the signature page, not add a second one, so
		// the list still holds exactly one page.
		flow.steps("back", "scanButton");
		assertEquals(1, MSBPluginActivity.imageList.size());

		flow.steps("scanButton");
		assertEquals(1, new PdfReader(flow.device.lastResult.getStringExtra(ScanConstants.FILE_PATH)).getNumberOfPages());
	}
}
