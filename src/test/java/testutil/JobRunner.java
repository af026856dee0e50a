package testutil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

/**
 * Runs a tool's main in a separate JVM, in a fresh working directory under the build directory,
 * as a user runs it (the mains redirect System.out and use fixed file names).
 */
public class JobRunner {

    public final Path dir;
    public String out;
    public String err;
    public int exitCode;

    public JobRunner(String name) throws IOException {
        // Uses the buildDir property, else target; the path is made absolute so resolve and the
        // child's working directory agree.
        dir = Paths.get(System.getProperty("buildDir", "target"), "jobs", name).toAbsolutePath();
        if (Files.exists(dir)) {
            try (var walk = Files.walk(dir)) {
                // Reverse path order deletes files before the directories that hold them; failed
                // deletes are ignored.
                walk.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
            }
        }
        Files.createDirectories(dir);
    }

    /** Writes a file (or, for a name ending with .gz, a gzipped file) in the working directory. */
    public Path write(String name, String content) throws IOException {
        Path p = dir.resolve(name);
        byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
        if (name.endsWith(".gz")) {
            // Closing the gzip stream writes its trailer; without the close the file would be
            // incomplete.
            try (GZIPOutputStream gz = new GZIPOutputStream(Files.newOutputStream(p))) {
                gz.write(bytes);
            }
        } else {
            Files.write(p, bytes);
        }
        return p;
    }

    public String read(String name) throws IOException {
        return new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8);
    }

    /** Runs the main class with the arguments; fails after the timeout. */
    public JobRunner run(Class<?> mainClass, int timeoutSeconds, String... args) throws IOException, InterruptedException {
        // Uses the same java binary and class path as the test JVM, so the job sees the test
        // classes.
        List<String> cmd = new ArrayList<>(Arrays.asList(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-Xmx1g", "-cp", System.getProperty("java.class.path"), mainClass.getName()));
        cmd.addAll(Arrays.asList(args));
        // Output goes to files rather than pipes, so a job that prints a lot cannot block on a
        // full pipe.
        Process p = new ProcessBuilder(cmd).directory(dir.toFile())
                .redirectOutput(dir.resolve("job.out").toFile()).redirectError(dir.resolve("job.err").toFile()).start();
        if (!p.waitFor(timeoutSeconds, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            // The process is killed before stderr is read, so the message holds what it printed so
            // far.
            throw new AssertionError(mainClass.getName() + " did not end in " + timeoutSeconds + " s; stderr: " + read("job.err"));
        }
        // exitCode, out and err are set only after the job ends; a timeout leaves them as they
        // were.
        exitCode = p.exitValue();
        out = read("job.out");
        err = read("job.err");
        return this;
    }
}
