package com.cyvalia.server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Plain placeholder files for the paths the data names under files/: the kind comes from the
 * extension and the look from the path (same path, same bytes).
 * png/jpg: a picture drawn in a colour taken from the path; wav/mp3: one second of a tone (or the track's length the data names);
 * pdf: one page naming the file; zip/apk: an archive with info.json naming the file; html: a page;
 * mp4: one second of video in the path's colour with a tone, made by the machine's ffmpeg (kept once made).
 * Other kinds are not made (null -> 404).
 */
final class Media {
    private Media() {
    }

    static String contentType(String path) {
        switch (ext(path)) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "wav": case "mp3": return "audio/wav";
            case "pdf": return "application/pdf";
            case "zip": return "application/zip";
            case "apk": return "application/vnd.android.package-archive";
            case "html": return "text/html; charset=utf-8";
            case "mp4": return "video/mp4";
            default: return "application/octet-stream";
        }
    }

    static byte[] make(String path) throws IOException {
        switch (ext(path)) {
            case "png": return picture(path, "png", BufferedImage.TYPE_INT_ARGB);
            case "jpg": case "jpeg": return picture(path, "jpg", BufferedImage.TYPE_INT_RGB);
            case "wav": case "mp3": return tone(path);
            case "pdf": return pdf(path);
            case "zip": case "apk": return zip(path);
            case "html": return Pages.page(name(path), List.of(path)).getBytes(StandardCharsets.UTF_8);
            case "mp4": return video(path);
            default: return null;
        }
    }

    private static String ext(String path) {
        int dot = path.lastIndexOf('.');
        return dot < 0 ? "" : path.substring(dot + 1).toLowerCase();
    }

    private static String name(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** 300x300: a background in the path's colour, a lighter disc and a frame. */
    private static byte[] picture(String path, String format, int type) throws IOException {
        return picture(path, format, type, 300, 300);
    }

    /** The same picture w x h pixels (a png): a package's page as large as its data's hot spots assume. */
    static byte[] picture(String path, int w, int h) throws IOException {
        return picture(path, "png", BufferedImage.TYPE_INT_ARGB, w, h);
    }

    private static byte[] picture(String path, String format, int type, int w, int h) throws IOException {
        float hue = (path.hashCode() & 0xffff) / 65536f;
        BufferedImage img = new BufferedImage(w, h, type);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor(hue, 0.45f, 0.9f));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.getHSBColor(hue, 0.2f, 1f));
        g.fillOval(w / 5, h / 5, w * 3 / 5, h * 3 / 5);
        g.setColor(Color.getHSBColor(hue, 0.6f, 0.5f));
        g.setStroke(new BasicStroke(8));
        g.drawRect(4, 4, w - 9, h - 9);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    /** 8 kHz, 8-bit mono PCM WAV, one second of a sine tone whose pitch comes from the path. */
    private static byte[] tone(String path) {
        return tone(path, 1);
    }

    /** The same tone lasting that many seconds. */
    static byte[] tone(String path, int seconds) {
        int rate = 8000;
        int n = rate * seconds;
        double freq = 330 + (path.hashCode() & 0xff);
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + n);
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        le32(out, 36 + n);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        le32(out, 16);
        le16(out, 1);      // PCM
        le16(out, 1);      // mono
        le32(out, rate);
        le32(out, rate);   // byte rate
        le16(out, 1);      // block align
        le16(out, 8);      // bits per sample
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        le32(out, n);
        for (int k = 0; k < n; k++) {
            out.write((int) (128 + 60 * Math.sin(2 * Math.PI * freq * k / rate)));
        }
        return out.toByteArray();
    }

    private static final java.util.Map<String, byte[]> videos = new java.util.concurrent.ConcurrentHashMap<>();

    /** 160x120, one second, the path's colour and a tone; null when ffmpeg can't be run. */
    private static byte[] video(String path) {
        byte[] made = videos.get(path);
        if (made != null) return made;
        float hue = (path.hashCode() & 0xffff) / 65536f;
        String colour = String.format("0x%06x", Color.getHSBColor(hue, 0.45f, 0.9f).getRGB() & 0xffffff);
        try {
            java.io.File out = java.io.File.createTempFile("stand-in", ".mp4");
            Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y",
                    "-f", "lavfi", "-i", "color=c=" + colour + ":s=160x120:d=1:r=10",
                    "-f", "lavfi", "-i", "sine=frequency=" + (330 + (path.hashCode() & 0xff)) + ":duration=1",
                    "-shortest", "-pix_fmt", "yuv420p", out.getPath()).redirectErrorStream(true).start();
            p.getInputStream().readAllBytes();
            if (p.waitFor() != 0) return null;
            made = java.nio.file.Files.readAllBytes(out.toPath());
            out.delete();
            videos.put(path, made);
            return made;
        } catch (IOException | InterruptedException e) {
            return null;
        }
    }

    private static void le16(ByteArrayOutputStream o, int v) {
        o.write(v & 0xff);
        o.write((v >> 8) & 0xff);
    }

    private static void le32(ByteArrayOutputStream o, int v) {
        le16(o, v & 0xffff);
        le16(o, (v >> 16) & 0xffff);
    }

    /** A one-page PDF (Helvetica, no embedded font) that prints the file's name. */
    private static byte[] pdf(String path) {
        String text = name(path).replaceAll("[()\\\\]", "_");
        String stream = "BT /F1 18 Tf 72 720 Td (" + text + ") Tj ET";
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
        objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>");
        objects.add("<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int k = 0; k < objects.size(); k++) {
            offsets.add(b.length());
            b.append(k + 1).append(" 0 obj\n").append(objects.get(k)).append("\nendobj\n");
        }
        int xref = b.length();
        b.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) b.append(String.format("%010d 00000 n \n", off));
        b.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return b.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] zip(String path) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry("info.json"));
            z.write(Json.write(Json.obj("name", name(path), "path", path)).getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        return out.toByteArray();
    }
}
