// Build step, run by maven-antrun: unpacks the AARs that maven-dependency-plugin copied to
// target/aar/main and target/aar/test (classes into target/classes and target/test-classes, res
// and manifest into target/aar/res), then runs aapt over the app's and the libraries' resources,
// writing R for the app and each library package, and target/resources.ap_ for Robolectric.
// Arguments: <target dir> <src/main dir> <aapt> <framework-res.apk>
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class UnpackAars {
    /**
     * Finds the first package="..." attribute in a manifest's text; group 1 is the package name
     * that goes to --extra-packages.
     */
    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Path target = Path.of(args[0]);
        Path main = Path.of(args[1]);
        // The app's manifest and res folder come first, and aapt gives the first -S folder that
        // defines a resource precedence, so the app's resources override a library's;
        // --auto-add-overlay lets resources found only in a library folder be added.
        List<String> command = new ArrayList<>(List.of(args[2], "package", "-f", "-m", "--auto-add-overlay",
                "-M", main.resolve("AndroidManifest.xml").toString(), "-S", main.resolve("res").toString()));
        List<String> packages = new ArrayList<>();
        // Only the main AARs add -S folders and packages, and unpack appends them to command and
        // packages, so both calls must run before the closing options below are added.
        unpack(target.resolve("aar/main"), target.resolve("classes"), target.resolve("aar/res"), command, packages);
        // Test AARs give classes only: with resFolder and packages null their res and manifest
        // branches never run, and command is read only when hasRes, which needs a res folder.
        unpack(target.resolve("aar/test"), target.resolve("test-classes"), null, null, null);

        Path generated = target.resolve("generated-sources/aapt");
        Files.createDirectories(generated);
        // The packages are joined with ':' so aapt writes an R class for each library package as
        // well as the app's under -J, while -F writes the packed resources.
        command.addAll(List.of("-A", main.resolve("assets").toString(), "-I", args[3],
                "--extra-packages", String.join(":", packages),
                "-J", generated.toString(), "-F", target.resolve("resources.ap_").toString()));
        // inheritIO shows aapt's output in the build log; a nonzero exit stops the build with the
        // full command in the message.
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + command);
        }
    }

    /** Unpacks each AAR in aars; with a res folder, adds its resources and package to aapt's command. */
    private static void unpack(Path aars, Path classes, Path resFolder, List<String> command, List<String> packages)
            throws IOException {
        // No copied AARs of this kind means nothing to unpack.
        if (!Files.isDirectory(aars)) {
            return;
        }
        List<Path> files;
        try (Stream<Path> list = Files.list(aars)) {
            // Sorting by file name keeps the -S order stable between builds, and so which library
            // wins when two jars hold the same class file, since REPLACE_EXISTING lets the later
            // one overwrite.
            files = list.filter(p -> p.toString().endsWith(".aar")).sorted().toList();
        }
        for (Path aar : files) {
            // Strips only a trailing .aar: lib-1.0.aar gives lib-1.0, whose resources land in the
            // res folder under lib-1.0/res.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                boolean hasRes = false;
                for (ZipEntry entry : zip.stream().toList()) {
                    String path = entry.getName();
                    if (path.equals("classes.jar") || (path.startsWith("libs/") && path.endsWith(".jar"))) {
                        unzipClasses(zip.getInputStream(entry), classes);
                    } else if (resFolder != null && path.startsWith("res/") && !entry.isDirectory()) {
                        copy(zip.getInputStream(entry), resFolder.resolve(name).resolve(path));
                        hasRes = true;
                    } else if (packages != null && path.equals("AndroidManifest.xml")) {
                        Matcher matcher = PACKAGE.matcher(new String(zip.getInputStream(entry).readAllBytes(),
                                StandardCharsets.UTF_8));
                        if (matcher.find()) {
                            packages.add(matcher.group(1));
                        }
                    }
                }
                // A library with no res files adds no -S folder.
                if (hasRes) {
                    command.addAll(List.of("-S", resFolder.resolve(name).resolve("res").toString()));
                }
            }
        }
    }

    private static void unzipClasses(InputStream jar, Path classes) throws IOException {
        try (ZipInputStream in = new ZipInputStream(jar)) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // Skips META-INF, so the jars' manifests and signature files don't land among the
                // classes.
                if (!entry.isDirectory() && !entry.getName().startsWith("META-INF/")) {
                    // Files.copy reads the ZipInputStream only to the end of the current entry and
                    // leaves it open for getNextEntry.
                    copy(in, classes.resolve(entry.getName()));
                }
            }
        }
    }

    private static void copy(InputStream in, Path file) throws IOException {
        Files.createDirectories(file.getParent());
        Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
    }
}
