import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by exec-maven-plugin: {@code java build/AarUnpack.java main|test <framework for aapt2 -I>}.
 * main: unpacks classes.jar and libs/*.jar of the AARs in target/aar/compile into target/classes, then aapt2
 * compiles their res/ and src/main/res and links them into target/generated-sources/r (R of the manifest's
 * package plus R of each AAR package that has resources).
 * test: unpacks the AARs in target/aar/test into target/test-classes, links the resource apk for Robolectric
 * with a manifest that adds the test AARs' activities, and writes com/android/tools/test_config.properties.
 */
public class AarUnpack {
    static final Path TARGET = Path.of("target"), WORK = TARGET.resolve("aapt");
    static final Path MANIFEST = Path.of("src/main/AndroidManifest.xml"), RES = Path.of("src/main/res");

    public static void main(String[] args) throws Exception {
        boolean test = args[0].equals("test");
        String framework = args[1];
        List<Path> aars = unpack(TARGET.resolve(test ? "aar/test" : "aar/compile"),
                TARGET.resolve(test ? "test-classes" : "classes"));
        List<String> link = new ArrayList<>(List.of("aapt2", "link", "-I", framework, "--auto-add-overlay"));
        List<String> packages = new ArrayList<>();   // AAR packages whose classes use their own R (main only)
        List<Path> all = new ArrayList<>(unpack(TARGET.resolve("aar/compile"), null));   // the test apk adds test AARs
        if (test) all.addAll(aars);
        for (Path aar : all) {
            Path res = aar.resolve("res"), flat = WORK.resolve("flat/" + aar.getFileName() + ".flata");
            if (!Files.isDirectory(res) || isEmpty(res)) continue;
            if (!Files.exists(flat)) run("aapt2", "compile", "--dir", res.toString(), "-o", flat.toString());
            link.addAll(List.of("-R", flat.toString()));
            Path rTxt = aar.resolve("R.txt");
            if (!test && Files.exists(rTxt) && Files.size(rTxt) > 0) packages.add(packageOf(aar.resolve("AndroidManifest.xml")));
        }
        if (Files.isDirectory(RES)) {   // the project's own resources, linked last so they override
            Path flat = WORK.resolve("flat/project.flata");
            run("aapt2", "compile", "--dir", RES.toString(), "-o", flat.toString());
            link.addAll(List.of("-R", flat.toString()));
        }
        if (!packages.isEmpty()) link.addAll(List.of("--extra-packages", String.join(":", packages)));
        Path ids = WORK.resolve("ids.txt");
        if (!test) {
            Path gen = TARGET.resolve("generated-sources/r");
            deleteTree(gen);
            link.addAll(List.of("--manifest", MANIFEST.toString(), "--java", gen.toString(),
                    "--emit-ids", ids.toString(), "-o", WORK.resolve("main.ap_").toString()));
            run(link.toArray(String[]::new));
            return;
        }
        // Robolectric reads the manifest compiled into the apk: add the test AARs' <activity> elements
        // (e.g. ComponentActivity for createComposeRule()) to the library's manifest.
        StringBuilder activities = new StringBuilder();
        Pattern activity = Pattern.compile("<activity\\b[^>]*/>|<activity\\b.*?</activity>", Pattern.DOTALL);
        for (Path aar : aars) {
            Path m = aar.resolve("AndroidManifest.xml");
            if (!Files.exists(m)) continue;
            Matcher matcher = activity.matcher(Files.readString(m).replaceAll("(?s)<!--.*?-->", ""));
            while (matcher.find()) activities.append("        ").append(matcher.group()).append('\n');
        }
        String manifest = Files.readString(MANIFEST).replaceAll("<application([^>]*?)\\s*/>", "<application$1></application>")
                .replaceFirst("\\s*</application>", Matcher.quoteReplacement("\n" + activities + "    </application>"));
        Path merged = WORK.resolve("test/AndroidManifest.xml"), apk = WORK.resolve("test.ap_");
        Files.createDirectories(merged.getParent());
        Files.createDirectories(WORK.resolve("test/assets"));
        Files.writeString(merged, manifest);
        // --stable-ids: the resources keep the ids that the compiled R classes hold
        link.addAll(List.of("--manifest", merged.toString(), "--stable-ids", ids.toString(), "-o", apk.toString()));
        run(link.toArray(String[]::new));
        Path config = TARGET.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, String.join("\n",
                "android_merged_manifest=" + merged.toAbsolutePath(),
                "android_merged_resources=" + RES.toAbsolutePath(),
                "android_merged_assets=" + WORK.resolve("test/assets").toAbsolutePath(),
                "android_resource_apk=" + apk.toAbsolutePath(),
                "android_custom_package=" + packageOf(MANIFEST), ""));
    }

    /** Extracts each AAR of dir into target/aapt/aar/NAME and, when classes is given, its jars into classes. */
    static List<Path> unpack(Path dir, Path classes) throws IOException {
        List<Path> out = new ArrayList<>();
        if (!Files.isDirectory(dir)) return out;
        List<Path> files;
        try (Stream<Path> s = Files.list(dir)) { files = s.filter(p -> p.toString().endsWith(".aar")).sorted().toList(); }
        // the list of unpacked AARs, kept in the class directory: unchanged means already unpacked
        Path stamp = classes == null ? null : classes.resolve("META-INF/unpacked-aars.txt");
        String names = files.stream().map(p -> p.getFileName().toString()).reduce("", (a, b) -> a + b + "\n");
        boolean done = stamp == null || (Files.exists(stamp) && Files.readString(stamp).equals(names));
        for (Path aar : files) {
            Path x = WORK.resolve("aar/" + aar.getFileName().toString().replaceAll("\\.aar$", ""));
            if (!Files.isDirectory(x)) unzip(Files.newInputStream(aar), x, "");
            out.add(x);
            if (done) continue;
            List<Path> jars = new ArrayList<>();
            if (Files.exists(x.resolve("classes.jar"))) jars.add(x.resolve("classes.jar"));
            if (Files.isDirectory(x.resolve("libs")))
                try (Stream<Path> s = Files.list(x.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add); }
            for (Path jar : jars) unzip(Files.newInputStream(jar), classes, "class");
        }
        if (!done) { Files.createDirectories(stamp.getParent()); Files.writeString(stamp, names); }
        return out;
    }

    /** Unzips into to; for class jars ("class") skips module descriptors, signatures and jar manifests. */
    static void unzip(InputStream in, Path to, String kind) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                String name = e.getName();
                if (kind.equals("class") && (name.endsWith("module-info.class") || name.equals("META-INF/MANIFEST.MF")
                        || name.matches("META-INF/[^/]+\\.(SF|RSA|DSA)"))) continue;
                Path p = to.resolve(name).normalize();
                if (!p.startsWith(to.normalize())) throw new IOException("bad entry " + name);
                if (e.isDirectory()) { Files.createDirectories(p); continue; }
                Files.createDirectories(p.getParent());
                Files.copy(zip, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static String packageOf(Path manifest) throws IOException {
        Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) throw new IOException("no package in " + manifest);
        return m.group(1);
    }

    static boolean isEmpty(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) { return s.noneMatch(Files::isRegularFile); }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : s.sorted((a, b) -> b.compareTo(a)).toList()) Files.delete(p);
        }
    }

    static void run(String... cmd) throws IOException, InterruptedException {
        Files.createDirectories(WORK.resolve("flat"));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IOException("failed (" + p.exitValue() + "): " + String.join(" ", cmd));
    }
}
