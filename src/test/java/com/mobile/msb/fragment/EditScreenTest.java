/*
 * Tests the edit screen for a single page: page size, colour modes, rotation, enhance threshold,
 * missing images, and the alert buttons. editScreen crops one gallery page and opens it from the
 * page list, and the popover and shown helpers read the latest popup and the displayed bitmap.
 * Changes are checked in the ScanSettings and ScanSession singletons, in the plugin's static page
 * list, and in the PDF the plugin returns.
 */
package com.mobile.msb.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;
import com.mobile.msb.Flow;
import com.mobile.msb.R;
import com.mobile.msb.activity.MSBPluginActivity;
import com.mobile.msb.activity.ScanActivity;
import com.mobile.msb.bean.ScanSession;
import com.mobile.msb.config.ScanSettings;
import com.mobile.msb.constant.ScanConstants;
import com.mobile.msb.util.FileUtils;
import com.mobile.msb.util.MSBAlertUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EditScreenTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A gallery page, cropped, opened from the page list in the edit screen. */
	private Flow editScreen() throws Exception {
		Flow flow = new Flow(tmp.getRoot()).start(Flow.intent(ScanConstants.OPEN_MEDIA, 99)).steps("scanButton", "row:0");
		assertTrue(flow.fragment() instanceof ResultFragment);
		return flow;
	}

	/**
	 * Reads the most recently shown popup, so it must follow the step that opened it.
	 */
	private static ViewGroup popover() {
		return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/**
	 * Reads the bitmap currently in the page view; this can be null while a filter or a turn is
	 * still running.
	 */
	private static Bitmap shown(Flow flow) {
		return ((BitmapDrawable) ((ImageView) flow.view("scannedImage")).getDrawable()).getBitmap();
	}

	@Test
	public void aChosenPageSizeEndsUpAsThePagesSizeInThePdf() throws Exception {
		Flow flow = editScreen().steps("pageSizeButton");
		ViewGroup sizes = popover();
		// The size popover holds five entries, and index 3 is Letter.
		assertEquals(5, sizes.getChildCount());
		assertEquals(ScanConstants.PAGESIZE_LETTER, ((TextView) sizes.getChildAt(3)).getText());
		flow.steps("pick:3");
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

		// Confirming on the edit screen stores the chosen size on the page in the list, and done
		// then uses it for the PDF page.
		flow.steps("scanButton");
		assertEquals(ScanConstants.PAGESIZE_LETTER, MSBPluginActivity.imageList.get(0).getPageSize());
		flow.steps("type:title_text=Letter", "scanButton");
		PdfReader pdf = new PdfReader(flow.device.lastResult.getStringExtra(ScanConstants.FILE_PATH));
		Rectangle page = pdf.getPageSize(1);
		// Comparing min and max accepts Letter in either orientation, within half a point.
		assertEquals(PageSize.LETTER.getWidth(), Math.min(page.getWidth(), page.getHeight()), 0.5f);
		assertEquals(PageSize.LETTER.getHeight(), Math.max(page.getWidth(), page.getHeight()), 0.5f);
	}

	@Test
	public void theColourPopoverShowsThePageInBwOrGreyAndOpensEnhance() throws Exception {
		Flow flow = editScreen().steps("colorButton");
		// The colour popover has four children, and pick:0 through pick:2 choose enhance, black
		// and white, and grey, as the steps below use them.
		assertEquals(4, popover().getChildCount());
		assertTrue(popover().getChildAt(1) instanceof ImageView);

		flow.steps("pick:1");
		assertEquals("bw", ScanSettings.getInstance().getColorMode());
		Bitmap bw = shown(flow);
		int x = bw.getWidth() / 2, y = bw.getHeight() / 2;
		assertTrue(bw.getPixel(x, y) == Color.WHITE || bw.getPixel(x, y) == Color.BLACK);

		flow.steps("colorButton");
		// Grey is clicked directly, not through a named step, so the view can be read before the
		// filter finishes; it must not show a bitmap that has already been recycled.
		popover().getChildAt(2).performClick();
		// While the filter runs, the view holds no recycled bitmap.
		Bitmap during = shown(flow);
		assertTrue(during == null || !during.isRecycled());
		flow.device.idle(500);
		int grey = shown(flow).getPixel(x, y);
		// A grey pixel has equal red and blue channels.
		assertEquals(Color.red(grey), Color.blue(grey));

		flow.steps("colorButton", "pick:0");
		assertTrue(flow.fragment() instanceof EnhanceFragment);
	}

	@Test
	public void eachRotateTurnsThePageAQuarterAndTheSessionKeepsIt() throws Exception {
		Flow flow = editScreen();
		Bitmap upright = shown(flow);
		// Four turns step the session rotation through 6, 3, 8 and back to 0, so the fifth press
		// is again a single quarter turn from upright, which swaps width and height.
		int[] expected = { 6, 3, 8, 0 };
		for (int turn : expected) {
			flow.steps("rotateButton");
			assertEquals(turn, ScanSession.getInstance().getRotation());
		}
		flow.steps("rotateButton");
		Bitmap turned = shown(flow);
		assertTrue(upright.getHeight() > upright.getWidth() && turned.getWidth() > turned.getHeight());

		// While the turn is worked out, the view holds no recycled bitmap.
		flow.view("rotateButton").performClick();
		Bitmap during = shown(flow);
		assertTrue(during == null || !during.isRecycled());

		// Recreated under its progress dialog, as on a turn of the device, the screen comes back
		// and ends, as the scan screen does after any recreation.
		ActivityController<ScanActivity> edit = Robolectric.buildActivity(ScanActivity.class, new Intent(flow.top(), ScanActivity.class)
				.putExtra(ScanConstants.OPEN_INTENT_PREFERENCE, ScanConstants.RESULT_FRAGMENT_CODE)
				.putExtra(ScanConstants.URI, MSBPluginActivity.imageList.get(0).getScannedImageUri())).setup();
		edit.get().findViewById(R.id.rotateButton).performClick();
		assertTrue(edit.recreate().get().isFinishing());
	}

	@Test
	public void aPageWhoseImageIsGoneOpensWithAWarning() throws Exception {
		Flow flow = new Flow(tmp.getRoot()).start(Flow.intent(ScanConstants.OPEN_MEDIA, 99)).steps("scanButton");
		// Deleting the scanned image before opening the row makes the edit screen show its
		// couldn't-display warning.
		assertTrue(FileUtils.getFile(flow.top(), MSBPluginActivity.imageList.get(0).getScannedImageUri()).delete());
		flow.steps("row:0");
		assertEquals("Please try again.Couldn't get the Image to display", String.valueOf(shadowOf((android.app.AlertDialog)
				org.robolectric.shadows.ShadowDialog.getLatestDialog()).getMessage()));
	}

	@Test
	public void confirmStoresTheShownPageAndBackReturnsToThePageList() throws Exception {
		Flow flow = editScreen();
		android.net.Uri before = MSBPluginActivity.imageList.get(0).getFinalImageUri();
		flow.steps("rotateButton", "scanButton");
		assertTrue(flow.fragment() instanceof ThumbnailFragment);
		// Confirm writes the shown page to a new final image and stores one turn as rotation 6.
		assertFalse(before.equals(MSBPluginActivity.imageList.get(0).getFinalImageUri()));
		assertEquals(6, MSBPluginActivity.imageList.get(0).getRotation());

		flow.steps("row:0", "back");
		assertTrue(flow.fragment() instanceof ThumbnailFragment);
	}

	@Test
	public void enhanceSetsTheThresholdFromTheBarAndReopensOnIt() throws Exception {
		// Bar position 3 is expected to set the threshold to 13 and turn the page into pure black
		// and white.
		Flow flow = editScreen().steps("colorButton", "pick:0", "seek:3");
		assertEquals(13, ScanSettings.getInstance().getThreshold());
		Bitmap bw = ((BitmapDrawable) ((ImageView) flow.view("scannedImage")).getDrawable()).getBitmap();
		int pixel = bw.getPixel(bw.getWidth() / 2, bw.getHeight() / 2);
		assertTrue(pixel == Color.WHITE || pixel == Color.BLACK);

		flow.steps("scanButton");
		assertTrue(flow.fragment() instanceof ResultFragment);
		flow.steps("colorButton", "pick:0");
		Object bar = flow.view("seekBar");
		// The bar keeps its position in a private field, read here by reflection, to show that
		// enhance reopens at the stored position 3.
		assertEquals(3, (int) ReflectionHelpers.<Integer>getField(bar, "selectedMinValue"));
		flow.steps("cancelButton");
		assertTrue(flow.fragment() instanceof ResultFragment);
	}

	@Test
	public void alertButtonsStopOrDiscardAndThePluginGoesOn() throws Exception {
		Flow flow = editScreen().steps("scanButton", "addButton", "back");
		assertEquals(ScanConstants.MESSAGE_ON_BACK_PRESS, String.valueOf(shadowOf((android.app.AlertDialog)
				org.robolectric.shadows.ShadowDialog.getLatestDialog()).getMessage()));
		// Cancel on the back-press dialog leaves the flow on the page list.
		flow.steps("Cancel");
		assertTrue(flow.fragment() instanceof ThumbnailFragment);

		flow.steps("addButton");
		Activity scan = flow.top();
		// A warning is raised by hand on the scan screen; its Continue button must also return to
		// the page list.
		new MSBAlertUtils(scan, null, null, scan.getResources()).showWarning(ScanConstants.ERROR_MSG);
		flow.steps("Continue");
		assertTrue(flow.fragment() instanceof ThumbnailFragment);

		// Continue on the back-press dialog ends the plugin and returns a PDF of the one page
		// already in the list.
		flow.steps("addButton", "back", "Continue");
		assertEquals(null, flow.top());
		assertEquals(1, new PdfReader(flow.device.lastResult.getStringExtra(ScanConstants.FILE_PATH)).getNumberOfPages());
	}
}
