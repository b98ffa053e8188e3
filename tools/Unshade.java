// Build tool: rewrites kotlin-android-extensions (built for kotlin-compiler-embeddable) for the un-shaded compiler
// that kotlin-maven-plugin runs, by renaming org/jetbrains/kotlin/com/intellij/ to com/intellij/ in every class.
import java.io.*;
import java.util.zip.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

public class Unshade {
    public static void main(String[] args) throws IOException {
        Remapper remapper = new Remapper() {
            @Override public String map(String name) {
                return name.startsWith("org/jetbrains/kotlin/com/intellij/") ? name.substring("org/jetbrains/kotlin/".length()) : name;
            }
        };
        // args[0] is the jar to read and args[1] is the jar to write; the output keeps the input's
        // entry order.
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // This reads the current entry's bytes to its end. Entries that are not classes
                // are copied unchanged.
                byte[] data = in.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    // Flags of 0 make the writer keep frames and stack sizes as read, which fits
                    // here because renaming types leaves the instructions the same.
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(data).accept(new ClassRemapper(writer, remapper), 0);
                    data = writer.toByteArray();
                }
                // A fresh entry copies only the name, so the old size and CRC are dropped and no
                // longer clash with the rewritten class length.
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(data);
                out.closeEntry();
            }
        }
    }
}
