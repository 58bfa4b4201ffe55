/*
 * Robolectric cases run BitmapUtils.convertImagesToPdf on generated JPEGs and read the result back
 * with PdfReader. They check the file's name and location and each page's size and orientation
 * against iText PageSize constants. A third case checks that rotateBitmap swaps dimensions and
 * that scaledBitmap keeps the aspect ratio.
 */
package com.mobile.msb;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;
import com.mobile.msb.bean.ImageMetaData;
import com.mobile.msb.bean.ScanSession;
import com.mobile.msb.util.BitmapUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PdfExportTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static ImageMetaData page(File file, String size, String docMode) {
		Uri uri = Uri.fromFile(file);
		// The same file Uri fills both Uri arguments; the size label goes first and the doc mode
		// fifth.
		return new ImageMetaData(size, uri, null, uri, docMode, "color", 0, null);
	}

	@Test
	public void pagesBecomeOnePdfInTheirSizesNamedAfterTheDocument() throws Exception {
		File pages = new File(tmp.getRoot(), "scan/pages");
		List<ImageMetaData> images = new ArrayList<ImageMetaData>();
		images.add(page(Pages.jpeg(pages, "one.jpg", 200, 280), "A4 (210mm x 297mm)", "Automatic"));
		images.add(page(Pages.jpeg(pages, "two.jpg", 200, 280), "Letter (8.5\" x 11\")", "Landscape"));
		ScanSession.getInstance().setDocumentName("Contract");

		File pdf = BitmapUtils.convertImagesToPdf(images, RuntimeEnvironment.getApplication());

		// The PDF goes into an MSBPDFs folder beside the pages folder and is named after the
		// session's document name.
		assertEquals(new File(tmp.getRoot(), "scan/MSBPDFs/Contract.pdf"), pdf);
		PdfReader reader = new PdfReader(pdf.getAbsolutePath());
		assertEquals(2, reader.getNumberOfPages());
		assertSize(PageSize.A4, reader.getPageSize(1));
		// Landscape turns the page, so Letter comes out rotated.
		assertSize(PageSize.LETTER.rotate(), reader.getPageSize(2));
		reader.close();
	}

	@Test
	public void automaticTurnsOnlyWideImagesAndAnUnknownSizeIsA4() throws Exception {
		File pages = new File(tmp.getRoot(), "scan/pages");
		List<ImageMetaData> images = new ArrayList<ImageMetaData>();
		// Automatic turns this image because it is wider (280) than tall (200).
		images.add(page(Pages.jpeg(pages, "wide.jpg", 280, 200), "Legal (8.5\" x 14\")", "Automatic"));
		// B5 is not a recognised size label and comes out as A4; the portrait image stays upright.
		images.add(page(Pages.jpeg(pages, "tall.jpg", 200, 280), "B5", "portrait"));
		ScanSession.getInstance().setDocumentName(null);

		File pdf = BitmapUtils.convertImagesToPdf(images, RuntimeEnvironment.getApplication());

		// With no document name, the PDF is named after the first image.
		assertEquals("wide.pdf", pdf.getName());
		PdfReader reader = new PdfReader(pdf.getAbsolutePath());
		assertSize(PageSize.LEGAL.rotate(), reader.getPageSize(1));
		assertSize(PageSize.A4, reader.getPageSize(2));
		reader.close();
	}

	@Test
	public void rotationCodesTurnTheBitmapAndScalingKeepsTheAspect() {
		android.graphics.Bitmap page = Pages.page(40, 60);
		android.graphics.Bitmap turned = BitmapUtils.rotateBitmap(Pages.page(40, 60), 6);
		// Code 6 swaps the sides, 40 x 60 becoming 60 x 40.
		assertEquals(60, turned.getWidth());
		assertEquals(40, turned.getHeight());
		// A quarter turn clockwise: the left column of the page becomes its top row.
		assertEquals(page.getPixel(0, 59), turned.getPixel(0, 0));
		android.graphics.Bitmap same = Pages.page(40, 60);
		// Code 0 is expected to return the given bitmap itself.
		assertEquals(same, BitmapUtils.rotateBitmap(same, 0));
		android.graphics.Bitmap fitted = BitmapUtils.scaledBitmap(Pages.page(400, 200), 100, 100);
		assertEquals(100, fitted.getWidth());
		// Fitting 400 x 200 into 100 x 100 uses factor 0.25 on both axes, giving 100 x 50.
		assertEquals(50, fitted.getHeight());
	}

	static void assertSize(Rectangle expected, Rectangle actual) {
		// Half a point of tolerance, since page sizes are compared as floats.
		assertEquals(expected.getWidth(), actual.getWidth(), 0.5f);
		assertEquals(expected.getHeight(), actual.getHeight(), 0.5f);
	}
}
