/*
 * Starts watchers on a fresh temporary folder and checks the events they deliver by type and path.
 * The cases cover single folders, subtrees, filters, the attribute option, listener handling,
 * stop, and the checks in start and the constructors. Every listener feeds one blocking queue, and
 * expect takes the next event in order, so a stray or missing event fails the test. Each watcher
 * started through start is recorded and stopped after the test. Types follow FileSystemEvent: 0
 * created, 1 deleted, 2 modified, 3 renamed.
 */
package com.jniwrapper.unix.system.io;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.PosixFilePermissions;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FileSystemWatcherTest
{
    @TempDir
    Path dir;

    private final BlockingQueue<FileSystemEvent> events = new LinkedBlockingQueue<>();
    private final List<FileSystemWatcher> watchers = new ArrayList<>();

    /**
     * The watcher binds its System library only under a Mac os.name, which is set while the class
     * loads and restored at once.
     */
    @BeforeAll
    static void loadWatcher() throws ClassNotFoundException
    {
        String osName = System.getProperty("os.name");
        System.setProperty("os.name", "Mac OS X");
        try
        {
            // forName initializes the class now, so its os.name check runs while the property
            // still reads Mac.
            Class.forName(FileSystemWatcher.class.getName());
        } finally
        {
            System.setProperty("os.name", osName);
        }
    }

    @AfterEach
    void stopWatchers()
    {
        watchers.forEach(FileSystemWatcher::stop);
    }

    private FileSystemWatcher start(FileSystemWatcher watcher) throws InterruptedException
    {
        watchers.add(watcher);
        watcher.addFileSystemListener(events::add);
        watcher.start();
        // Polls every 10 ms, with no limit, until the watch is set up, so changes made right after
        // start are caught.
        while (!watcher.isWatching())
        {
            Thread.sleep(10);
        }
        return watcher;
    }

    private FileSystemEvent expect(int type, Path path) throws InterruptedException
    {
        // poll gives null after five seconds without an event, and assertNotNull turns that into a
        // failure naming the path.
        FileSystemEvent event = events.poll(5, TimeUnit.SECONDS);
        assertNotNull(event, "no event for " + path);
        assertEquals(path.toString(), event.getFileName());
        assertEquals(type, event.getType());
        return event;
    }

    @Test
    void reportsCreatedModifiedRenamedAndDeletedFiles() throws Exception
    {
        start(new FileSystemWatcher(dir.toFile()));
        Path file = Files.createFile(dir.resolve("a.txt"));
        expect(0, file);
        Files.writeString(file, "text", StandardOpenOption.APPEND);
        expect(2, file);
        Path renamed = Files.move(file, dir.resolve("b.txt"));
        // A rename comes as one event on the new path, carrying the old path.
        assertEquals(file.toString(), expect(3, renamed).getOldFileName());
        Files.delete(renamed);
        expect(1, renamed);
    }

    @Test
    void subtreeReportsANewFolderAndTheFilesInIt() throws Exception
    {
        // The String constructor with true covers the subtree, so a file inside a folder made
        // after start is still reported.
        start(new FileSystemWatcher(dir.toString(), true));
        Path folder = Files.createDirectory(dir.resolve("sub"));
        expect(0, folder);
        expect(0, Files.createFile(folder.resolve("f")));
    }

    @Test
    void withoutSubtreeAChangeInASubfolderIsAChangeOfThatFolder() throws Exception
    {
        // The folder exists before a non-subtree start, so it is watched only as an entry. Adding
        // or removing a file in it shows as type 2 on the folder itself.
        Path folder = Files.createDirectory(dir.resolve("sub"));
        start(new FileSystemWatcher(dir.toFile(), false));
        Files.createFile(folder.resolve("f"));
        expect(2, folder);
        Files.delete(folder.resolve("f"));
        expect(2, folder);
        Files.delete(folder);
        expect(1, folder);
        // The next event being this create shows that no stray event came between and that the
        // watch still runs after its subfolder went.
        expect(0, Files.createFile(dir.resolve("g")));
    }

    @Test
    void filterLeavesNamesOut() throws Exception
    {
        // The filter keeps only names not ending in .tmp, so the first queued event is b.txt's.
        start(new FileSystemWatcher(dir.toFile(), file -> !file.getName().endsWith(".tmp")));
        Files.createFile(dir.resolve("a.tmp"));
        expect(0, Files.createFile(dir.resolve("b.txt")));
    }

    @Test
    void attributeChangesAreReportedOnlyWhenAsked() throws Exception
    {
        Path file = Files.createFile(dir.resolve("f"));
        start(new FileSystemWatcher(dir.toFile()));
        Files.setPosixFilePermissions(file, PosixFilePermissions.fromString("rw-------"));
        // The permission change gave no event, so the next one is g's create.
        expect(0, Files.createFile(dir.resolve("g")));

        FileSystemWatcher watcher = new FileSystemWatcher(dir.toFile());
        watcher.getOptions().setNotifyAttributes(true);
        // The first watcher still runs into the same queue but ignores attributes, so the only
        // event for the next change comes from this watcher.
        start(watcher);
        Files.setPosixFilePermissions(file, PosixFilePermissions.fromString("rw-r-----"));
        expect(2, file);
    }

    @Test
    void removedListenerHearsNothing() throws Exception
    {
        FileSystemWatcher watcher = new FileSystemWatcher(dir.toFile());
        List<FileSystemEvent> removed = new ArrayList<>();
        FileSystemEventListener listener = removed::add;
        watcher.addFileSystemListener(listener);
        // Removed before start, this listener never hears anything; the event still reaches the
        // queue listener that start adds.
        watcher.removeFileSystemListener(listener);
        start(watcher);
        expect(0, Files.createFile(dir.resolve("f")));
        assertTrue(removed.isEmpty());
    }

    @Test
    void aListenerMayAddAnotherWhileEventsAreFired() throws Exception
    {
        FileSystemWatcher watcher = new FileSystemWatcher(dir.toFile());
        FileSystemEventListener other = event -> {};
        // This listener adds another while events are being fired, and the queue listener must
        // still get the event.
        watcher.addFileSystemListener(event -> watcher.addFileSystemListener(other));
        start(watcher);
        expect(0, Files.createFile(dir.resolve("f")));
    }

    @Test
    void stopRightAfterStartEndsTheWatch()
    {
        FileSystemWatcher watcher = new FileSystemWatcher(dir.toFile());
        // Not run through start, so the test neither waits for the watch nor records the watcher;
        // both calls must return within five seconds.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () ->
        {
            watcher.start();
            watcher.stop();
        });
        assertFalse(watcher.isWatching());
    }

    /**
     * A fresh class loader loads the watcher under this machine's own os.name, Linux, where no
     * System library is bound.
     */
    @Test
    void startOnLinuxThrows() throws Exception
    {
        URL classes = FileSystemWatcher.class.getProtectionDomain().getCodeSource().getLocation();
        // A null parent keeps the loader from delegating to the test's loader, so the class loads
        // and initializes anew under the real os.name.
        Class<?> watcherClass = Class.forName(FileSystemWatcher.class.getName(), true, new URLClassLoader(new URL[]{classes}, null));
        Object watcher = watcherClass.getConstructor(File.class).newInstance(dir.toFile());
        // The class is a different Class object from the imported one, so start is called by
        // reflection. Its IllegalStateException therefore arrives wrapped in
        // InvocationTargetException.
        InvocationTargetException e = assertThrows(InvocationTargetException.class, () -> watcherClass.getMethod("start").invoke(watcher));
        assertInstanceOf(IllegalStateException.class, e.getCause());
    }

    @Test
    void constructorsRefuseWhatIsNotAFolder() throws Exception
    {
        // Null, a missing path and a plain file are each refused, through the File, String and
        // String-with-subtree constructors.
        assertThrows(IllegalArgumentException.class, () -> new FileSystemWatcher((File)null));
        assertThrows(IllegalArgumentException.class, () -> new FileSystemWatcher(dir.resolve("missing").toString()));
        Path file = Files.createFile(dir.resolve("f"));
        assertThrows(IllegalArgumentException.class, () -> new FileSystemWatcher(file.toString(), true));
    }
}
