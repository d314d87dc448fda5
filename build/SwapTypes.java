/*
 * Reads type ids A and B, copies each entry of the apk into a .tmp zip, then moves the copy over
 * the apk and rewrites the hex ids in each further argument file. While copying, it patches
 * resources.arsc through table and pkg and binary XML through xml. Every rewritten id passes
 * through map, which reads the static a and b that main sets first.
 */
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Build step: swaps two resource type ids of package 0x7f in aapt's output. aapt 1 insists that
 * attr is type 1, while the app holds an anim id of type 1; res/values/public.xml pins that anim
 * at type B, and this step exchanges types A and B in resources.arsc, in every compiled XML of
 * the apk and in the R.txt / R.java files given.
 * Usage: java SwapTypes.java A B resources.ap_ textFile...
 */
public class SwapTypes {
    /**
     * Set once by main before map reads them.
     */
    static int a, b;

    public static void main(String[] args) throws Exception {
        a = Integer.decode(args[0]);
        b = Integer.decode(args[1]);
        Path apk = Path.of(args[2]);
        Path tmp = Path.of(args[2] + ".tmp");
        // The ZipFile reads the original while output goes to the .tmp file, which replaces the
        // apk only once both are closed.
        try (ZipFile in = new ZipFile(apk.toFile()); ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(tmp))) {
            for (ZipEntry e : java.util.Collections.list(in.entries())) {
                // Patching only overwrites bytes, so the array is written back at its own length.
                byte[] data = in.getInputStream(e).readAllBytes();
                ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                if (e.getName().equals("resources.arsc")) {
                    table(buf);
                } else if (e.getName().endsWith(".xml") && data.length > 8 && buf.getShort(0) == 0x0003) {
                    // Only .xml entries whose first chunk is binary XML type 0x0003 are patched;
                    // other .xml entries are copied unchanged.
                    xml(buf);
                }
                ZipEntry n = new ZipEntry(e.getName());
                n.setMethod(e.getMethod());
                // ZipOutputStream needs size, compressed size and CRC before it writes a STORED
                // entry.
                if (e.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    n.setSize(data.length);
                    n.setCompressedSize(data.length);
                    n.setCrc(crc.getValue());
                }
                out.putNextEntry(n);
                out.write(data);
                out.closeEntry();
            }
        }
        Files.move(tmp, apk, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        for (int i = 3; i < args.length; i++) {
            Path p = Path.of(args[i]);
            String s = Files.readString(p, StandardCharsets.UTF_8);
            // Only lowercase hex ids match; for A=1, B=11, 0x7f010005 becomes 0x7f0b0005.
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("0x7f[0-9a-f]{6}").matcher(s);
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                m.appendReplacement(sb, String.format("0x%08x", map((int) Long.parseLong(m.group().substring(2), 16))));
            }
            m.appendTail(sb);
            Files.writeString(p, sb.toString(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Ids outside package 0x7f come back unchanged. For 0x7f010005 with a=1, b=11, t is 1, and
     * 0x7f000005 | 0x000b0000 gives 0x7f0b0005.
     */
    static int map(int id) {
        if ((id >>> 24) != 0x7f) return id;
        int t = (id >> 16) & 0xff;
        if (t == a) return (id & 0xff00ffff) | (b << 16);
        if (t == b) return (id & 0xff00ffff) | (a << 16);
        return id;
    }

    /**
     * Only reference, attribute and their dynamic forms hold a resource id in the data word; other
     * types are left alone.
     */
    static void value(ByteBuffer buf, int pos) {
        int type = buf.get(pos + 3) & 0xff;
        if (type == 0x01 || type == 0x02 || type == 0x07 || type == 0x08) {
            buf.putInt(pos + 4, map(buf.getInt(pos + 4)));
        }
    }

    static void ref(ByteBuffer buf, int pos) {
        buf.putInt(pos, map(buf.getInt(pos)));
    }

    /**
     * Walks the top-level chunks by their sizes and patches only package chunks (0x0200) with id
     * 0x7f.
     */
    static void table(ByteBuffer buf) {
        int pos = buf.getShort(2) & 0xffff;
        while (pos < buf.limit()) {
            int type = buf.getShort(pos) & 0xffff, size = buf.getInt(pos + 4);
            if (type == 0x0200 && buf.getInt(pos + 8) == 0x7f) pkg(buf, pos);
            pos += size;
        }
    }

    static void pkg(ByteBuffer buf, int start) {
        // type name strings: swap their offsets in the pool's index
        int pool = start + buf.getInt(start + 8 + 4 + 256);
        // The type string pool offset follows the package id and its 256-byte name, and the pool's
        // string offsets start right after the pool's own header.
        int idx = pool + (buf.getShort(pool + 2) & 0xffff);
        // Type id i names string i-1, so swapping the two offsets makes each name follow its
        // swapped type.
        int oa = buf.getInt(idx + 4 * (a - 1)), ob = buf.getInt(idx + 4 * (b - 1));
        buf.putInt(idx + 4 * (a - 1), ob);
        buf.putInt(idx + 4 * (b - 1), oa);
        int end = start + buf.getInt(start + 4);
        int pos = start + (buf.getShort(start + 2) & 0xffff);
        while (pos < end) {
            int type = buf.getShort(pos) & 0xffff, header = buf.getShort(pos + 2) & 0xffff, size = buf.getInt(pos + 4);
            // Type spec and type chunks hold the type id at byte 8.
            if (type == 0x0202 || type == 0x0201) {
                int id = buf.get(pos + 8) & 0xff;
                if (id == a) buf.put(pos + 8, (byte) b);
                else if (id == b) buf.put(pos + 8, (byte) a);
            }
            if (type == 0x0201) {
                int count = buf.getInt(pos + 12), entries = pos + buf.getInt(pos + 16);
                for (int i = 0; i < count; i++) {
                    int off = buf.getInt(pos + header + 4 * i);
                    if (off == -1) continue;
                    int e = entries + off;
                    int esize = buf.getShort(e) & 0xffff, flags = buf.getShort(e + 2) & 0xffff;
                    // A map entry has its parent id at e+8 and its count at e+12, followed by
                    // 12-byte items of name id and Res_value, all of which are remapped.
                    if ((flags & 0x0001) != 0) {
                        ref(buf, e + 8);
                        int n = buf.getInt(e + 12);
                        int m = e + esize;
                        for (int j = 0; j < n; j++, m += 12) {
                            ref(buf, m);
                            value(buf, m + 4);
                        }
                    } else {
                        value(buf, e + esize);
                    }
                }
            }
            pos += size;
        }
    }

    /**
     * Patches the resource map's ids (0x0180), start-element attribute values (0x0102) and CDATA
     * values (0x0104).
     */
    static void xml(ByteBuffer buf) {
        int pos = buf.getShort(2) & 0xffff;
        while (pos < buf.limit()) {
            int type = buf.getShort(pos) & 0xffff, header = buf.getShort(pos + 2) & 0xffff, size = buf.getInt(pos + 4);
            if (type == 0x0180) {
                for (int p = pos + header; p < pos + size; p += 4) ref(buf, p);
            } else if (type == 0x0102) {
                int ext = pos + header;
                // Each attribute's Res_value sits 12 bytes in, after its namespace, name and raw
                // value.
                int attrStart = buf.getShort(ext + 8) & 0xffff, attrSize = buf.getShort(ext + 10) & 0xffff;
                int count = buf.getShort(ext + 12) & 0xffff;
                for (int i = 0; i < count; i++) value(buf, ext + attrStart + i * attrSize + 12);
            } else if (type == 0x0104) {
                value(buf, pos + header + 4);
            }
            pos += size;
        }
    }
}
