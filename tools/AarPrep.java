/*
 * Prepares Android library archives and resources for a Maven build. In test mode it only unpacks
 * the classes of test-scope AARs. Otherwise it unpacks each main AAR's jars into target/classes,
 * extracts each AAR's res along with its manifest package, collects the stub directories, and
 * builds or reuses the extra android resource package. A single aapt package call then takes its
 * -S, -I and --extra-packages arguments from those steps. Every external command goes through run,
 * which keeps the output in a log and throws on a nonzero exit.
 */
import java.io.*;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven (exec-maven-plugin) in place of the Android Gradle plugin.
 *
 * main: unzips each AAR's classes.jar and libs/*.jar into target/classes, copies its res/ aside, and
 *       builds target/resources.ap_ with Debian's aapt from the app's res, the AARs' res and stubs/
 *       (library R classes go to target/generated-sources/aapt; the app's hand-kept R.java stays the
 *       one compiled). API levels newer than Debian's framework-res.apk (29) are given by a small
 *       stub package "android" holding the newer attr and color entries at their real ids, read from
 *       the android-all jar.
 * test: unzips the test-scope AARs' classes into target/test-classes.
 */
public class AarPrep {
    /**
     * Passed to aapt with -I, so that app and library resources can refer to platform resources
     * without defining them.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        // args[0] picks the mode (test or anything else), args[1] is the project directory, and
        // args[2], the android-all jar, is read only outside test mode.
        Path base = Paths.get(args[1]);
        Path target = base.resolve("target");
        if (args[0].equals("test")) {
            Set<String> mainAars = names(target.resolve("aars/main"));
            for (Path aar : list(target.resolve("aars/test"))) {
                // AARs that also appear in aars/main under the same file name are skipped, because
                // their classes already sit in target/classes.
                if (!mainAars.contains(aar.getFileName().toString())) {
                    unpackClasses(aar, target.resolve("test-classes"));
                }
            }
            return;
        }
        Path classes = target.resolve("classes");
        Path aarRes = target.resolve("aar-res");
        List<Path> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        for (Path aar : list(target.resolve("aars/main"))) {
            // Classes are unpacked in sorted file order with REPLACE_EXISTING, so when two AARs
            // carry the same class file, the later name wins.
            unpackClasses(aar, classes);
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = aarRes.resolve(name);
            String pkg = unpackRes(aar, dir);
            // An AAR is passed to aapt only when unpackRes returned a package and the AAR held a
            // res directory; resDirs and packages are always appended together.
            if (pkg != null && Files.isDirectory(dir.resolve("res"))) {
                resDirs.add(dir.resolve("res"));
                packages.add(pkg);
            }
        }
        // Stand-ins for libraries no registry serves: stubs/<name>/{AndroidManifest.xml,res}.
        for (Path stub : list(base.resolve("stubs"))) {
            if (Files.isDirectory(stub.resolve("res")) && Files.exists(stub.resolve("AndroidManifest.xml"))) {
                resDirs.add(stub.resolve("res"));
                packages.add(manifestPackage(Files.readString(stub.resolve("AndroidManifest.xml"))));
            }
        }
        // Built before the aapt call, because its apk is passed with -I; an apk left by an earlier
        // run is reused.
        Path stubApk = buildAndroidStub(target, Paths.get(args[2]));
        Path out = target.resolve("generated-sources/aapt");
        // Cleared first so that R sources from AARs that are no longer present do not linger from
        // a previous run.
        deleteTree(out);
        Files.createDirectories(out);
        // aapt gives earlier -S directories precedence, so the app's own res is listed first and
        // wins over AAR and stub res; --auto-add-overlay lets the later directories add resources
        // the app lacks.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString()));
        for (Path r : resDirs) {
            cmd.add("-S");
            cmd.add(r.toString());
        }
        cmd.addAll(List.of("-I", FRAMEWORK, "-I", stubApk.toString(), "-J", out.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        if (Files.isDirectory(base.resolve("src/main/assets"))) {
            cmd.add("-A");
            cmd.add(base.resolve("src/main/assets").toString());
        }
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            // --extra-packages makes aapt write an R class for each listed package under -J;
            // distinct drops repeats, so two AARs sharing one package give a single entry.
            cmd.add(packages.stream().distinct().collect(Collectors.joining(":")));
        }
        run(cmd, base, target.resolve("aapt.log"));
        // The app's R is the hand-kept src/main/java/.../R.java.
        deleteTree(out.resolve("com/zenravan/babymonito"));
    }

    static List<Path> list(Path dir) throws IOException {
        // A missing directory gives an empty list, and sorting gives every caller the same order
        // on each run.
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.sorted().collect(Collectors.toList());
        }
    }

    static Set<String> names(Path dir) throws IOException {
        return list(dir).stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
    }

    static void unpackClasses(Path aar, Path dest) throws IOException {
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                // Only the AAR's classes.jar and the jars under libs/ are unpacked; res and the
                // other entries are left to unpackRes.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(e)) {
                        unzip(new ZipInputStream(in), dest);
                    }
                }
            }
        }
    }

    static void unzip(ZipInputStream in, Path dest) throws IOException {
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            if (e.isDirectory()) continue;
            Path p = dest.resolve(e.getName()).normalize();
            // Entry names are resolved and normalized against dest, and one that climbs out of it,
            // such as ../x.class, is skipped rather than written.
            if (!p.startsWith(dest)) continue;
            Files.createDirectories(p.getParent());
            Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Copies res/ and the manifest of an AAR; returns its package when its R.txt is not empty. */
    static String unpackRes(Path aar, Path dir) throws IOException {
        deleteTree(dir);
        String pkg = null;
        boolean hasSymbols = false;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                if (n.equals("AndroidManifest.xml")) {
                    pkg = manifestPackage(new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                } else if (n.equals("R.txt")) {
                    // An AAR with no R.txt entry, or an empty one, leaves hasSymbols false, so no
                    // package is returned even though its res is still copied.
                    hasSymbols = zip.getInputStream(e).readAllBytes().length > 0;
                } else if (n.startsWith("res/")) {
                    Path p = dir.resolve(n);
                    Files.createDirectories(p.getParent());
                    byte[] data = zip.getInputStream(e).readAllBytes();
                    if (n.startsWith("res/values") && n.endsWith(".xml")) {
                        // aapt 1 wants <item type="id" name="x"/> where newer tools accept <id name="x"/>.
                        String s = new String(data, StandardCharsets.UTF_8);
                        // For example, <id name="foo" /> becomes <item type="id" name="foo"/>;
                        // other elements are left untouched.
                        s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                        data = s.getBytes(StandardCharsets.UTF_8);
                    }
                    Files.write(p, data);
                }
            }
        }
        return hasSymbols ? pkg : null;
    }

    static String manifestPackage(String manifest) {
        // Takes the first package attribute anywhere in the text, so package="a.b" yields a.b, and
        // a manifest without one yields null.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
        return m.find() ? m.group(1) : null;
    }

    /** A resource package "android" with the attrs and colors newer than framework-res.apk, at their real ids. */
    static Path buildAndroidStub(Path target, Path androidAll) throws Exception {
        Path dir = target.resolve("android-stub");
        Path apk = dir.resolve("android-stub.apk");
        // The apk is cached across runs; deleting target/android-stub forces a rebuild, for
        // instance after args[2] points at another jar.
        if (Files.exists(apk)) return apk;
        deleteTree(dir);
        Files.createDirectories(dir.resolve("res/values"));
        StringBuilder values = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // A null parent keeps classes on the build's own classpath from shadowing the jar's
        // android.R classes.
        try (URLClassLoader cl = new URLClassLoader(new URL[]{androidAll.toUri().toURL()}, null)) {
            for (Field f : cl.loadClass("android.R$attr").getFields()) {
                int id = f.getInt(null);
                // Keeps static fields whose upper 16 bits are 0x0101 and whose id is at least
                // 0x01010607; each kept attr accepts every listed format, and public.xml pins it
                // to the jar's id.
                if (Modifier.isStatic(f.getModifiers()) && id >= 0x01010607 && (id >>> 16) == 0x0101) {
                    values.append("  <attr name=\"").append(f.getName())
                            .append("\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>\n");
                    pub.append(String.format("  <public type=\"attr\" name=\"%s\" id=\"0x%08x\"/>\n", f.getName(), id));
                }
            }
            for (Field f : cl.loadClass("android.R$color").getFields()) {
                int id = f.getInt(null);
                // Colours with prefix 0x0106, from 0x0106001d up, all get the same fixed value
                // #FF808080 and are pinned to their ids in the same way.
                if (Modifier.isStatic(f.getModifiers()) && id >= 0x0106001d && (id >>> 16) == 0x0106) {
                    values.append("  <color name=\"").append(f.getName()).append("\">#FF808080</color>\n");
                    pub.append(String.format("  <public type=\"color\" name=\"%s\" id=\"0x%08x\"/>\n", f.getName(), id));
                }
            }
        }
        Files.writeString(dir.resolve("res/values/values.xml"), values.append("</resources>\n"));
        Files.writeString(dir.resolve("res/values/public.xml"), pub.append("</resources>\n"));
        Files.writeString(dir.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        run(List.of("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", apk.toString()), dir, dir.resolve("aapt.log"));
        return apk;
    }

    /** Runs a command with its output in a log file, shown only when it fails (aapt warns a lot). */
    static void run(List<String> cmd, Path dir, Path log) throws Exception {
        // Standard error is merged into standard output, and both go to the log file, which is
        // overwritten on each call.
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(log.toFile()).start();
        if (p.waitFor() != 0) {
            System.err.println(Files.readString(log));
            throw new IllegalStateException("failed: " + String.join(" ", cmd));
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Deepest paths come first (reverse order puts a/b/c before a/b before a), so each
            // directory is already empty when it is deleted.
            for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
        }
    }
}
