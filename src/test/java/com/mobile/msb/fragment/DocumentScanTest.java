/*
 * Walks the document path end to end: picking from camera or gallery, cropping, colour mode, the
 * page list with ticks, drags and deletes, naming and the final PDF. Every test starts the plugin
 * through Flow with request code 99 and names its steps; page state is read from the plugin's
 * static page list and the ScanSession singleton. Assertions on dialogs read the message of the
 * latest dialog.
 */
package com.mobile.msb.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.mobile.msb.Flow;
import com.mobile.msb.activity.MSBPluginActivity;
import com.mobile.msb.activity.ScanActivity;
import com.mobile.msb.bean.ScanSession;
import com.mobile.msb.camera.MSBMainScreen;
import com.mobile.msb.constant.ScanConstants;
import com.mobile.msb.util.BitmapUtils;
import com.mobile.msb.util.FileUtils;
import com.itextpdf.text.pdf.PdfReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DocumentScanTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Flow document(int source) throws Exception {
		// Request code 99 with a source selects the document path, not a signature.
		return new Flow(tmp.getRoot()).start(Flow.intent(source, 99));
	}

	/**
	 * Reads only the most recent dialog, so it must be called right after the step that shows the
	 * dialog being checked.
	 */
	private static String dialogMessage() {
		return String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}

	@Test
	public void aCameraPageReachesTheCropScreen() throws Exception {
		Flow flow = document(ScanConstants.OPEN_CAMERA);
		assertTrue(flow.top() instanceof MSBMainScreen);
		flow.steps("buttonShutter");
		assertTrue(flow.fragment() instanceof BitmapSelectFragment);
	}

	@Test
	public void aGalleryPageReachesTheCropScreen() throws Exception {
		Flow flow = document(ScanConstants.OPEN_MEDIA);
		assertTrue(flow.fragment() instanceof BitmapSelectFragment);
		assertNotNull(((ImageView) flow.view("sourceImageView")).getDrawable());
	}

	@Test
	public void cropFindsTheCornersFollowsTheFingerResetsAndWarps() throws Exception {
		Flow flow = document(ScanConstants.OPEN_MEDIA);
		BitmapSelectFragment crop = flow.fragment();
		float[] found = crop.getCornerPoints();
		// The assertions treat indices 0 and 2 as x values and 1 and 7 as y values of the found
		// corners, so this checks a non-empty area that starts inside the image.
		assertTrue(found[0] > 0 && found[0] < found[2] && found[1] < found[7]);
		View corner = ((android.view.ViewGroup) flow.view("polygonView")).getChildAt(0);
		long now = SystemClock.uptimeMillis();
		corner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 24 + 40, 24 + 40, 0));
		// A drag on the first corner handle must move its x by more than 5 pixels; reset must then
		// restore the detected value within 0.01.
		assertNotEquals(found[0], crop.getCornerPoints()[0], 5f);
		flow.steps("resetButton");
		assertEquals(found[0], crop.getCornerPoints()[0], 0.01f);

		flow.steps("scanButton");
		ScanSession session = ScanSession.getInstance();
		Bitmap page = BitmapUtils.getBitmap(flow.top(), session.getOriginalUri());
		// The corners lie on the page: the warped image is the white page alone, as wide and high.
		assertEquals(found[2] - found[0] + 1, page.getWidth(), 2);
		assertEquals(found[7] - found[1] + 1, page.getHeight(), 2);
		// OR-ing with 0xff0f0f0f sets the low four bits of every channel, so any channel from 0xf0
		// to 0xff reads as 0xff; this allows near-white pixels at both inner corners.
		assertEquals(Color.WHITE, page.getPixel(1, 1) | 0xff0f0f0f);
		assertEquals(Color.WHITE, page.getPixel(page.getWidth() - 2, page.getHeight() - 2) | 0xff0f0f0f);
		assertNotNull(session.getResetUri());
		assertEquals(4, session.getPoints().size());
		assertTrue(flow.fragment() instanceof ThumbnailFragment);
	}

	@Test
	public void backOnTheCropScreenAsksBeforeLeaving() throws Exception {
		Flow flow = document(ScanConstants.OPEN_MEDIA);
		flow.steps("back");
		assertEquals(ScanConstants.MESSAGE_ON_BACK_PRESS, dialogMessage());
	}

	@Test
	public void aNewPageTakesTheChosenColourMode() throws Exception {
		// The colour mode rides on the start intent, so the first page is processed in black and
		// white.
		Flow flow = new Flow(tmp.getRoot()).start(Flow.intent(ScanConstants.OPEN_MEDIA, 99).putExtra("COLOR_MODE", "bw"));
		flow.steps("scanButton");
		Bitmap bw = BitmapUtils.getBitmap(flow.top(), ScanSession.getInstance().getFinalImageUri());
		int white = 0, black = 0;
		for (int x = 0; x < bw.getWidth(); x++) {
			// In a black-and-white page all channels are equal, so red alone stands for luminance;
			// every pixel in the middle row must be above 200 or below 55, with no mid tones.
			int luminance = Color.red(bw.getPixel(x, bw.getHeight() / 2));
			white += luminance > 200 ? 1 : 0;
			black += luminance < 55 ? 1 : 0;
		}
		assertEquals(bw.getWidth(), white + black);
		assertTrue(flow.fragment() instanceof ThumbnailFragment);

		// A page that can't be read gives a warning; the progress dialog closes.
		((ScanActivity) flow.top()).onScanFinish(Uri.fromFile(new File(tmp.getRoot(), "gone.jpg")));
		flow.device.idle(500);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog.isShowing()
				&& "Please try again.File not found".equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))));
	}

	@Test
	public void thePageListMovesDeletesAddsAndOpensPages() throws Exception {
		// Add from the page list goes back to the camera, so the second shutter and crop append a
		// second page.
		Flow flow = document(ScanConstants.OPEN_CAMERA).steps("buttonShutter", "scanButton", "addButton");
		assertTrue(flow.top() instanceof MSBMainScreen);
		flow.steps("buttonShutter", "scanButton");
		assertEquals(2, MSBPluginActivity.imageList.size());
		Uri first = MSBPluginActivity.imageList.get(0).getFinalImageUri();

		// Dragging row 0 onto row 1 moves the first page to index 1.
		flow.steps("drag:0:1");
		assertEquals(first, MSBPluginActivity.imageList.get(1).getFinalImageUri());

		assertEquals(View.GONE, flow.view("deleteButton").getVisibility());
		// The delete button only appears once a page is ticked; row 1 now holds the page that was
		// first, so its image file must be removed along with it.
		flow.steps("check:1");
		assertEquals(View.VISIBLE, flow.view("deleteButton").getVisibility());
		File firstFile = FileUtils.getFile(flow.top(), first);
		flow.steps("deleteButton");
		assertEquals(1, MSBPluginActivity.imageList.size());
		assertFalse(firstFile.exists());

		// Tapping a row opens that page in the edit screen.
		flow.steps("row:0");
		assertTrue(flow.fragment() instanceof ResultFragment);
	}

	@Test
	public void deleteRemovesEveryTickedPageAndDoneWithATickKeepsOnlyTheTicked() throws Exception {
		// Builds three gallery pages by cropping, adding and cropping again twice.
		Flow flow = document(ScanConstants.OPEN_MEDIA).steps("scanButton", "addButton", "scanButton", "addButton", "scanButton");
		Uri middle = MSBPluginActivity.imageList.get(1).getFinalImageUri();
		flow.steps("check:0", "check:2", "deleteButton");
		assertEquals(1, MSBPluginActivity.imageList.size());
		assertEquals(middle, MSBPluginActivity.imageList.get(0).getFinalImageUri());

		// With two pages, one ticked and dragged to the top, done exports only the ticked page, so
		// the PDF has one page.
		flow.steps("addButton", "scanButton", "check:1", "drag:1:0", "type:title_text=Ticked", "scanButton");
		assertEquals(1, new PdfReader(flow.device.lastResult.getStringExtra(ScanConstants.FILE_PATH)).getNumberOfPages());
	}

	@Test
	public void aTickStaysWithItsPageWhenAnotherPageIsDraggedPastIt() throws Exception {
		Flow flow = document(ScanConstants.OPEN_MEDIA).steps("scanButton", "addButton", "scanButton", "addButton", "scanButton");
		Uri first = MSBPluginActivity.imageList.get(0).getFinalImageUri();
		Uri second = MSBPluginActivity.imageList.get(1).getFinalImageUri();
		// Worked order: ticking page 3 and dragging page 1 to the end gives second, third, first.
		// The tick must follow the third page to index 1, so delete leaves second then first. A
		// tick kept on index 2 would have deleted the first page instead.
		flow.steps("check:2", "drag:0:2", "deleteButton");
		assertEquals(2, MSBPluginActivity.imageList.size());
		assertEquals(second, MSBPluginActivity.imageList.get(0).getFinalImageUri());
		assertEquals(first, MSBPluginActivity.imageList.get(1).getFinalImageUri());
	}

	@Test
	public void doneRefusesAnEmptyOrInvalidNameAndOtherwiseReturnsOnePdf() throws Exception {
		Flow flow = document(ScanConstants.OPEN_MEDIA).steps("scanButton", "addButton", "scanButton");
		// An empty title and a title with a slash are both refused with their own dialog, and OK
		// closes it so the next name can be typed.
		flow.steps("type:title_text=", "scanButton");
		assertEquals(ScanConstants.ENTER_DOCUMENT_NAME, dialogMessage());
		flow.steps("OK", "type:title_text=a/b", "scanButton");
		assertEquals(ScanConstants.INVALID_CHARACTER_IN_DOCUMENT_NAME, dialogMessage());

		flow.steps("OK", "type:title_text=Contract", "scanButton");
		String path = flow.device.lastResult.getStringExtra(ScanConstants.FILE_PATH);
		// The PDF takes the typed name inside the MSBPDFs folder and holds both pages.
		assertTrue(path.endsWith("/MSBPDFs/Contract.pdf"));
		assertEquals(2, new PdfReader(path).getNumberOfPages());
	}

	@Test
	public void refusedCameraPermissionLeadsToTheAppSettings() throws Exception {
		Flow flow = new Flow(tmp.getRoot());
		// The camera refusal is registered before start, so the very first screen asks for camera
		// access.
		flow.device.refused.add(android.Manifest.permission.CAMERA);
		flow.start(Flow.intent(ScanConstants.OPEN_CAMERA, 99));
		assertEquals(ScanConstants.ALLOW_ACCESS_TO_CAMERA, dialogMessage());
		flow.steps("OK");
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, flow.device.opened.get(0).getAction());
	}
}
