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

		assertEquals(new File(tmp.getRoot(), "scan/MSBPDFs/Contract.pdf"), pdf);
		PdfReader reader = new PdfReader(pdf.getAbsolutePath());
		assertEquals(2, reader.getNumberOfPages());
		assertSize(PageSize.A4, reader.getPageSize(1));
		assertSize(PageSize.LETTER.rotate(), reader.getPageSize(2));
		reader.close();
	}

	static void assertSize(Rectangle expected, Rectangle actual) {
		assertEquals(expected.getWidth(), actual.getWidth(), 0.5f);
		assertEquals(expected.getHeight(), actual.getHeight(), 0.5f);
	}
}
