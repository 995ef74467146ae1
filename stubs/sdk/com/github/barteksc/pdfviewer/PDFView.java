/*
 * Stand-in for the android-pdf-viewer PDFView, which no registry serves. It shows one page at a
 * time at the view's width, drawn by android.graphics.pdf.PdfRenderer; a horizontal swipe turns
 * pages (if enabled) and a double tap toggles 2x zoom (if enabled). Where PdfRenderer cannot
 * open the file, it shows the file name and the page count read from the file.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows one page at a time at the view's width through android.graphics.pdf.PdfRenderer, and a
 * horizontal fling turns the page, where the library lays out all pages for continuous scrolling.
 * Configurator.load() calls open(), which resets the page and the zoom; the renderer is closed on
 * detach and reopened on attach. When PdfRenderer cannot open the file, the view draws the file
 * name and a page count found by a regex over the raw bytes, instead of a page.
 */
public class PDFView extends View {

    public class Configurator {
        private final File file;
        private boolean swipe = true;
        private boolean doubletap = true;

        Configurator(File file) {
            this.file = file;
        }

        public Configurator enableSwipe(boolean enable) {
            swipe = enable;
            return this;
        }

        public Configurator enableDoubletap(boolean enable) {
            doubletap = enable;
            return this;
        }

        public void load() {
            open(file, swipe, doubletap);
        }
    }

    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private File file;
    private boolean swipeEnabled, doubletapEnabled, zoomed;
    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;
    private int pageCount, page;
    private Bitmap pageBitmap;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) { return true; }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (!swipeEnabled || Math.abs(vx) < Math.abs(vy)) return false;
                showPage(vx < 0 ? page + 1 : page - 1);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!doubletapEnabled) return false;
                zoomed = !zoomed;
                invalidate();
                return true;
            }
        });
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    private void open(File newFile, boolean swipe, boolean doubletap) {
        close();
        file = newFile;
        swipeEnabled = swipe;
        doubletapEnabled = doubletap;
        zoomed = false;
        page = 0;
        try {
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
            pageCount = renderer.getPageCount();
        } catch (IOException | RuntimeException | LinkageError e) {
            pageCount = 0;
        }
        if (pageCount == 0) {
            close(); // no renderer here: count the page objects in the file instead
            pageCount = countPages(file);
        }
        invalidate();
    }

    private void showPage(int index) {
        if (index < 0 || index >= pageCount || index == page) return;
        page = index;
        pageBitmap = null;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.LTGRAY);
        if (renderer != null && getWidth() > 0) {
            if (pageBitmap == null || pageBitmap.getWidth() != getWidth()) pageBitmap = render(page, getWidth());
            canvas.save();
            if (zoomed) canvas.scale(2f, 2f, getWidth() / 2f, getHeight() / 2f);
            canvas.drawBitmap(pageBitmap, 0, 0, null);
            canvas.restore();
            return;
        }
        if (file != null) {
            float y = textPaint.getTextSize() * 2;
            canvas.drawText(file.getName(), textPaint.getTextSize(), y, textPaint);
            String pages = pageCount > 0 ? pageCount + (pageCount == 1 ? " page" : " pages") : "unreadable PDF";
            canvas.drawText(pages, textPaint.getTextSize(), y * 1.75f, textPaint);
        }
    }

    private Bitmap render(int index, int width) {
        try (PdfRenderer.Page p = renderer.openPage(index)) {
            int height = Math.max(1, width * p.getHeight() / Math.max(1, p.getWidth()));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            p.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bitmap;
        }
    }

    private static int countPages(File file) {
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
            Matcher m = PAGE_OBJECT.matcher(text);
            int count = 0;
            while (m.find()) count++;
            return count;
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    private void close() {
        pageBitmap = null;
        try {
            if (renderer != null) renderer.close();
            if (descriptor != null) descriptor.close();
        } catch (IOException | RuntimeException e) {
            // already closed
        }
        renderer = null;
        descriptor = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (file != null && renderer == null) open(file, swipeEnabled, doubletapEnabled);
    }

    @Override
    protected void onDetachedFromWindow() {
        close();
        super.onDetachedFromWindow();
    }
}
