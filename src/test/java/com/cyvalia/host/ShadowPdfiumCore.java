package com.cyvalia.host;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.Size;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the device's PDFium (com.shockwave.pdfium.PdfiumCore, whose native libraries only an Android device
 * loads): PDFBox opens the document the PDF viewer hands in (an opened file or bytes), tells its pages and their sizes
 * at the screen's dpi, and draws a page's part into the viewer's Bitmap at the place and scale the viewer asks for.
 * Only the members the viewer (android-pdf-viewer) calls.
 */
@Implements(value = PdfiumCore.class, isInAndroidSdk = false)
public class ShadowPdfiumCore {
    /** PDFBox is not safe across threads; PDFium's binding also holds one lock (the viewer decodes and renders on two). */
    private static final Object LOCK = new Object();

    @RealObject private PdfiumCore real;
    private final Map<PdfDocument, Open> opened = new ConcurrentHashMap<>();

    private static final class Open {
        PDDocument pdf;
        PDFRenderer renderer;
        ParcelFileDescriptor fd;
    }

    @Implementation
    protected PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        PdfDocument doc = open(new FileInputStream(fd.getFileDescriptor()).readAllBytes(), password);
        opened.get(doc).fd = fd;
        return doc;
    }

    @Implementation
    protected PdfDocument newDocument(byte[] data, String password) throws IOException {
        return open(data, password);
    }

    private PdfDocument open(byte[] data, String password) throws IOException {
        Open o = new Open();
        synchronized (LOCK) {
            o.pdf = Loader.loadPDF(data, password == null ? "" : password);
            o.renderer = new PDFRenderer(o.pdf);
        }
        PdfDocument doc = ReflectionHelpers.callConstructor(PdfDocument.class);
        opened.put(doc, o);
        return doc;
    }

    @Implementation
    protected int getPageCount(PdfDocument doc) {
        synchronized (LOCK) {
            return opened.get(doc).pdf.getNumberOfPages();
        }
    }

    @Implementation
    protected long openPage(PdfDocument doc, int pageIndex) {
        if (pageIndex < 0 || pageIndex >= getPageCount(doc)) throw new IllegalArgumentException("no page " + pageIndex);
        return pageIndex;
    }

    /** The page's size in points, turned as it is shown. */
    private float[] points(PdfDocument doc, int pageIndex) {
        synchronized (LOCK) {
            PDPage page = opened.get(doc).pdf.getPage(pageIndex);
            PDRectangle box = page.getCropBox();
            boolean turned = page.getRotation() % 180 != 0;
            return turned ? new float[] {box.getHeight(), box.getWidth()} : new float[] {box.getWidth(), box.getHeight()};
        }
    }

    /** In pixels at the screen's dpi, as PDFium gives it. */
    @Implementation
    protected Size getPageSize(PdfDocument doc, int pageIndex) {
        int dpi = ReflectionHelpers.getField(real, "mCurrentDpi");
        float[] pt = points(doc, pageIndex);
        return new Size((int) (pt[0] * dpi / 72), (int) (pt[1] * dpi / 72));
    }

    /** Draws the page scaled to sizeX x sizeY with its top left corner at (startX, startY) of the bitmap. */
    @Implementation
    protected void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                    int sizeX, int sizeY, boolean renderAnnot) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        float[] pt = points(doc, pageIndex);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setBackground(Color.WHITE); // PDFBox clears the page's area with it
        g.translate(startX, startY);
        synchronized (LOCK) {
            PDFRenderer renderer = opened.get(doc).renderer;
            renderer.setAnnotationsFilter(a -> renderAnnot);
            try {
                renderer.renderPageToGraphics(pageIndex, g, sizeX / pt[0], sizeY / pt[1]);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        g.dispose();
        bitmap.setPixels(img.getRGB(0, 0, w, h, null, 0, w), 0, w, 0, 0, w, h);
    }

    @Implementation
    protected PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
        PdfDocument.Meta meta = new PdfDocument.Meta();
        synchronized (LOCK) {
            PDDocumentInformation info = opened.get(doc).pdf.getDocumentInformation();
            String[][] fields = {{"title", info.getTitle()}, {"author", info.getAuthor()}, {"subject", info.getSubject()},
                    {"keywords", info.getKeywords()}, {"creator", info.getCreator()}, {"producer", info.getProducer()}};
            for (String[] f : fields) ReflectionHelpers.setField(meta, f[0], f[1]);
        }
        return meta;
    }

    /** The documents shown here have no outline: an empty table of contents. */
    @Implementation
    protected List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
        return new ArrayList<>();
    }

    /** Nor links on their pages. */
    @Implementation
    protected List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) {
        return new ArrayList<>();
    }

    /** A rectangle in page points (origin bottom left) as it lies on the drawn page (origin top left). */
    @Implementation
    protected RectF mapRectToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX, int sizeY,
                                    int rotate, RectF coords) {
        float[] pt = points(doc, pageIndex);
        float sx = sizeX / pt[0], sy = sizeY / pt[1];
        float left = startX + coords.left * sx, right = startX + coords.right * sx;
        float top = startY + (pt[1] - coords.top) * sy, bottom = startY + (pt[1] - coords.bottom) * sy;
        return new RectF(Math.min(left, right), Math.min(top, bottom), Math.max(left, right), Math.max(top, bottom));
    }

    @Implementation
    protected void closeDocument(PdfDocument doc) {
        Open o = opened.remove(doc);
        if (o == null) return;
        try {
            synchronized (LOCK) {
                o.pdf.close();
            }
            if (o.fd != null) o.fd.close();
        } catch (IOException ignored) {
            // closed or not, the document is gone from this core
        }
    }
}
