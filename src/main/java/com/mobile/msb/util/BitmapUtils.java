/*
 * Static helpers for camera images: a multi-page PDF built with iText from captured images, plus
 * bitmap decoding, EXIF-based rotation, scaling, a heap check and MediaStore round trips.
 * convertImagesToPdf drives the PDF path. For each image, getPageRectangle picks a page size from
 * its metadata. scaleImageToPage then turns that page to landscape when needed and scales the
 * image into it. addImageToPage centres the image on a new page, and a deletion task is queued for
 * the image file. The cached ScanSession supplies a document name and is then cleared, so a name
 * serves one PDF only.
 */
package com.mobile.msb.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Debug;
import android.provider.MediaStore;
import android.util.Log;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;
import com.mobile.msb.asynctask.DeleteImageTask;
import com.mobile.msb.bean.ImageMetaData;
import com.mobile.msb.bean.ScanSession;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class BitmapUtils {

    /**
     * Filled from ScanSession.getInstance on the first PDF build and reused afterwards.
     */
    private static ScanSession session;

    private BitmapUtils() {
    }


    /**
     * A sizes must match the whole label, ignoring case; Letter and Legal match anywhere inside
     * the label. Any other label falls back to A4.
     */
    private static Rectangle getPageRectangle(ImageMetaData data) {
        Rectangle pageRect = PageSize.A4;
        if (data.getPageSize().equalsIgnoreCase("A4 (210mm x 297mm)"))
            pageRect = PageSize.A4;
        else if (data.getPageSize().equalsIgnoreCase("A3 (297mm x 420mm)"))
            pageRect = PageSize.A3;
        else if (data.getPageSize().equalsIgnoreCase("A5 (148mm x 210mm)"))
            pageRect = PageSize.A5;
        else if (-1 != data.getPageSize().indexOf("Letter (8.5\" x 11\")"))
            pageRect = PageSize.LETTER;
        else if (-1 != data.getPageSize().indexOf("Legal (8.5\" x 14\")"))
            pageRect = PageSize.LEGAL;
        else
            pageRect = PageSize.A4;
        return pageRect;
    }

    /**
     * Landscape always rotates the page; Automatic rotates only when the image is wider than tall;
     * any other mode keeps the page upright. Example: A4 595 x 842, Automatic, image 1600 x 1200
     * gives an 842 x 595 page. scaleToFit keeps the aspect ratio, so the image scales by
     * min(842/1600, 595/1200) = 0.496 to about 793 x 595.
     */
    private static Rectangle scaleImageToPage(ImageMetaData data, Rectangle pageRect, Image image) {
        Rectangle fittedRect;
        if (image.getScaledHeight() < image.getScaledWidth() &&
                data.getDocMode().equalsIgnoreCase("Automatic")) {
            fittedRect = new Rectangle(pageRect.rotate().getWidth(), pageRect.rotate().getHeight());
            image.scaleToFit(pageRect.rotate());
        } else if (data.getDocMode().equalsIgnoreCase("Landscape")) {
            fittedRect = new Rectangle(pageRect.rotate().getWidth(), pageRect.rotate().getHeight());
            image.scaleToFit(pageRect.rotate());
        } else {
            // Copying width and height returns a new Rectangle rather than the shared PageSize
            // constant.
            fittedRect = new Rectangle(pageRect.getWidth(), pageRect.getHeight());
            image.scaleToFit(pageRect);
        }
        return fittedRect;
    }

    /**
     * Centres the scaled image with equal margins. Example: a 595 x 842 page with a 595 x 400
     * image gives a vertical margin of (842 - 400) / 2 = 221 at top and bottom. The page size is
     * set before newPage() so it applies to the new page. A failure here is logged and passed on,
     * so the caller keeps that page's image.
     */
    private static void addImageToPage(Document document, Image image, Rectangle pageRect) throws DocumentException {
        try {
            if (image.getScaledHeight() < pageRect.getHeight() && image.getScaledWidth() >= pageRect.getWidth()) {
                float halfVerticalMargin = (pageRect.getHeight() - image.getScaledHeight()) / 2.0f;
                document.setPageSize(pageRect);
                document.setMargins(0, 0, halfVerticalMargin, halfVerticalMargin);
                image.setAbsolutePosition(0, halfVerticalMargin);
            } else if (image.getScaledWidth() < pageRect.getWidth() && image.getScaledHeight() >= pageRect.getHeight()) {
                float halfHorizontalMargin = (pageRect.getWidth() - image.getScaledWidth()) / 2.0f;
                document.setPageSize(pageRect);
                document.setMargins(halfHorizontalMargin, halfHorizontalMargin, 0, 0);
                image.setAbsolutePosition(halfHorizontalMargin, 0);
            } else if (image.getScaledWidth() < pageRect.getWidth() && image.getScaledHeight() < pageRect.getHeight()) {
                float halfVerticalMargin = (pageRect.getHeight() - image.getScaledHeight()) / 2.0f;
                float halfHorizontalMargin = (pageRect.getWidth() - image.getScaledWidth()) / 2.0f;
                document.setPageSize(pageRect);
                document.setMargins(halfHorizontalMargin, halfHorizontalMargin, halfVerticalMargin, halfVerticalMargin);
                image.setAbsolutePosition(halfHorizontalMargin, halfVerticalMargin);
            } else {
                document.setPageSize(pageRect);
                document.setMargins(0, 0, 0, 0);
                image.setAbsolutePosition(0, 0);
            }
            document.newPage();
            document.add(image);
        } catch (Exception e) {
            Log.e("BitMapUtils", e.getStackTrace().toString());
            throw e;
        }
    }

    /**
     * Fits only if the native heap already allocated, plus byteCount, plus a
     * reserve of max(4 MiB, 10% of max heap) stays below the VM's max heap. With a 64 MiB max heap
     * the reserve is 6.4 MiB.
     */
    public static boolean checkBitmapFitsInMemory(long byteCount) {

        long neededMemory = Debug.getNativeHeapAllocatedSize() + byteCount
                + (long) Math.max(4 * 1024 * 1024, Runtime.getRuntime().maxMemory() * 0.1);

        return (neededMemory < (Runtime.getRuntime().maxMemory()));
    }

    /**
     * Writes every image to one PDF in "MSBPDFs", two folders above the first image. The list must
     * not be empty. A PDF with the same name is overwritten. Returns null, with no image touched,
     * when the PDF file can't be opened for writing.
     */
    public static File convertImagesToPdf(List<ImageMetaData> images, Context context) {
        Document document = new Document(PageSize.A4);
        File finalImage = FileUtils.getFile(context, images.get(0).getFinalImageUri());
        // The PDF folder sits beside the folder that holds the first image.
        File msbRoot = finalImage.getParentFile().getParentFile();
        File pdfFolder = null;
        if (null != finalImage.getParentFile()) {
            pdfFolder = new File(msbRoot.getAbsolutePath(), "MSBPDFs");
        }
        // mkdir creates one level only; if it fails, opening the stream below fails and the method
        // returns null.
        if (!pdfFolder.exists())
            pdfFolder.mkdir();
        if (null == session) {
            session = ScanSession.getInstance();
        }
        String docName = null;
        // Without a session name, the first image's file name minus its extension is used, e.g.
        // "scan_01.jpg" gives "scan_01".
        if (session.getDocumentName() == null) {
            docName = finalImage.getName();
            docName = docName.substring(0, docName.lastIndexOf("."));
        } else {
            docName = session.getDocumentName();
        }
        // Cleared before writing, so the name is used up even if the PDF can't be opened.
        session.setDocumentName(null);
        File pdfFile = new File(pdfFolder, docName + ".pdf");
        PdfWriter writer = null;
        FileOutputStream foStream = null;
        try {
            foStream = new FileOutputStream(pdfFile.getAbsolutePath());
            // The writer must be bound to the document before document.open, or no pages would
            // reach the stream.
            writer = PdfWriter.getInstance(document, foStream);
        } catch (Exception e) {
            Log.e("BitMapUtils", e.getStackTrace().toString());
            IOUtils.closeQuietly(foStream);
            return null;
        }
        writer.open();
        document.open();

        for (ImageMetaData data : images) {
            Rectangle pageRect = getPageRectangle(data);
            File file = null;
            try {
                file = FileUtils.getFile(context, data.getFinalImageUri());
                Image image = Image.getInstance(file.getAbsolutePath());
                pageRect = scaleImageToPage(data, pageRect, image);
                addImageToPage(document, image, pageRect);
                // Runs only after the image is on its page. A failing image is logged and skipped,
                // its file kept, and the loop goes on.
                new DeleteImageTask(context, data.getFinalImageUri(), false).execute();
            } catch (Exception e) {
                Log.e("BitMapUtils", e.getStackTrace().toString());
            }
        }
        // Closes in the reverse order of opening; the stream is closed last, quietly.
        document.close();
        writer.close();
        IOUtils.closeQuietly(foStream);
        return pdfFile;
    }


    public static Bitmap getBitmap(Context context, Uri pictureUri) throws IOException {

        return MediaStore.Images.Media.getBitmap(context.getContentResolver(), pictureUri);
    }

    /**
     * Inserts bmp into MediaStore under the title "Title" and parses the returned location string
     * as the Uri.
     */
    public static Uri getUri(Context context, Bitmap bmp) {

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        bmp.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bmp, "Title", null);

        return Uri.parse(path);

    }

    /**
     * Maps each EXIF orientation to a matrix; normal or unknown values return the input unchanged.
     * On success the input bitmap is recycled, so callers must not use it again; on
     * OutOfMemoryError null is returned and the input is left intact.
     */
    public static Bitmap rotateBitmap(Bitmap imageBitmap, int orientation) {

        Matrix rotationMatrix = new Matrix();

        switch (orientation) {

            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:

                rotationMatrix.setScale(-1, 1);

                break;

            case ExifInterface.ORIENTATION_FLIP_VERTICAL:

                // A 180-degree turn followed by a horizontal mirror equals a vertical flip; the
                // transpose and transverse cases below pair ±90 with the same mirror.
                rotationMatrix.setRotate(180);

                rotationMatrix.postScale(-1, 1);

                break;

            case ExifInterface.ORIENTATION_TRANSPOSE:

                rotationMatrix.setRotate(90);

                rotationMatrix.postScale(-1, 1);

                break;

            case ExifInterface.ORIENTATION_TRANSVERSE:

                rotationMatrix.setRotate(-90);

                rotationMatrix.postScale(-1, 1);

                break;

            case ExifInterface.ORIENTATION_ROTATE_90:

                rotationMatrix.setRotate(90);

                break;

            case ExifInterface.ORIENTATION_ROTATE_180:

                rotationMatrix.setRotate(180);

                break;

            case ExifInterface.ORIENTATION_ROTATE_270:

                rotationMatrix.setRotate(-90);

                break;

            default:

                return imageBitmap;

        }

        try {
            // The last argument turns on filtering so rotated pixels are smoothed.
            Bitmap bmp = Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.getWidth(), imageBitmap.getHeight(), rotationMatrix, true);
            if (null != imageBitmap && !imageBitmap.isRecycled()) {
                imageBitmap.recycle();
                imageBitmap = null;
                System.gc();
            }
            return bmp;

        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * CENTER keeps the aspect ratio and fits inside width x height, and the new bitmap takes the
     * scaled size. Example: 400 x 200 into 100 x 100 scales by 0.25 to 100 x 50, not 100 x 100.
     */
    public static Bitmap scaledBitmap(Bitmap map, int width, int height) {
        Matrix scalingMatrix = new Matrix();
        RectF src = new RectF(0, 0, map.getWidth(), map.getHeight());
        RectF dest = new RectF(0, 0, width, height);
        scalingMatrix.setRectToRect(src, dest, Matrix.ScaleToFit.CENTER);
        return Bitmap.createBitmap(map, 0, 0, map.getWidth(), map.getHeight(), scalingMatrix, true);
    }

    /**
     * Decodes the file at path, keeping one pixel in sampleSize along each side. Returns null
     * when the path is null or the file can't be decoded.
     */
    public static Bitmap decodeFromPath(String path, int sampleSize) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Values below 1 act as 1. Example: 4 on a 4000 x 3000 file gives about 1000 x 750.
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
