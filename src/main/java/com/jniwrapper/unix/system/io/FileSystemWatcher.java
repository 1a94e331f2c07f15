/*
 * Watches a folder through the BSD kqueue interface, bound at class load from the Mac OS System
 * framework, and turns native vnode notifications into FileSystemEvent objects for registered
 * listeners. start() launches a thread that creates the queue and opens and registers a descriptor
 * for the folder, for its entries and, with subtree watching, for everything below. Each
 * descriptor is recorded in a map to FileInfo entries that link to their parent's descriptor, so
 * the entries form a tree. The thread then polls kevent, and processEvent compares a folder's
 * fresh listing with the names held in that map to tell additions, removals and renames apart,
 * updating the map as it goes. stop() ends the thread, then unregisters and closes the mapped
 * descriptors and the queue.
 */
package com.jniwrapper.unix.system.io;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Function;
import com.jniwrapper.Int32;
import com.jniwrapper.Library;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.unix.system.LastError;
import com.jniwrapper.unix.system.TimeSpec;
import com.jniwrapper.util.FlagSet;
import com.jniwrapper.util.Logger;

import java.io.File;
import java.io.FileFilter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FileSystemWatcher
{
    /**
     * Failures on the watcher thread, in path encoding and on interrupts are logged here rather
     * than thrown to the caller.
     */
    private static final Logger LOG = Logger.getInstance(FileSystemWatcher.class);

    private File _watchedFolder;
    /**
     * Passed to File.listFiles both when registering and when relisting a changed folder, so
     * filtered-out entries get no descriptor and produce no events; null accepts every entry.
     */
    private FileFilter _fileFilter;
    /**
     * When false, only the watched folder's direct entries get descriptors; subfolders are
     * registered as single entries whose own contents are not walked.
     */
    private boolean _watchSubtree = false;
    /**
     * Synchronized because listeners may be added or removed from other threads while the watcher
     * thread dispatches.
     */
    private List _fileSystemListeners = Collections.synchronizedList(new LinkedList());


    /**
     * Keys are boxed descriptors and values are FileInfo or FolderInfo. It is filled and changed
     * on the watcher thread and read by stop() only after that thread has been joined. The queue
     * descriptor itself is not stored here.
     */
    private Map _descriptor2FileMap = new HashMap();

    private Thread _watcherThread;
    /**
     * Read by the polling loop on each pass; volatile so a write from stop() on another thread is
     * seen there.
     */
    private volatile boolean _watching = false;
    private volatile boolean _stopRequested = false;
    /**
     * Filled with the queue descriptor by the kqueue call and passed as the first argument of
     * every kevent call; stop() replaces it with -1 after closing it.
     */
    private Int32 _queue = new Int32();
    /**
     * Its flags are read each time a descriptor is registered, so a change affects only
     * descriptors registered afterwards.
     */
    private WatcherOptions _notifyOptions = new WatcherOptions(this);

    /**
     * Parent marker for the watched folder's own entry; an entry with this parent stores its
     * absolute path as its name, which ends the parent walk in getFullPath.
     */
    private static final int ROOT_FOLDER = -1;

    private static final String FUNCTION_kqueue = "kqueue";
    private static final String FUNCTION_kevent = "kevent";
    private static final String FUNCTION_open = "open";
    private static final String FUNCTION_close = "close";

    /**
     * These stay null on Linux, which is what start() checks before launching a thread.
     */
    private static Function _kqueue;
    private static Function _kevent;
    private static Function _open;
    private static Function _close;

    /**
     * Notification flags used when registering descriptors.
     */
    public static class WatcherOptions extends FlagSet
    {
        /**
         * These bit values become the fflags of each registration and are tested against the
         * fflags that kevent reports in processEvent.
         */
        public static final long NOTIFY_WRITE = 0x00000002;
        public static final long NOTIFY_DELETE = 0x00000001;
        public static final long NOTIFY_RENAME = 0x00000020;
        public static final long NOTIFY_ATTRIBUTES = 0x00000008;

        private final FileSystemWatcher watcher;

        public WatcherOptions(FileSystemWatcher watcher)
        {
            this.watcher = watcher;
            // New options start from the default set, so a fresh watcher reports writes, deletes
            // and renames but not attribute changes.
            reset();
        }

        public void reset()
        {
            // Clearing first means reset() also drops the attribute flag if it was turned on
            // earlier.
            clear();
            add(NOTIFY_WRITE | NOTIFY_DELETE | NOTIFY_RENAME);
        }

        public boolean isNotifyWrite()
        {
            return contains(NOTIFY_WRITE);
        }

        public void setNotifyWrite(boolean value)
        {
            setupFlag(NOTIFY_WRITE, value);
        }

        public boolean isNotifyDelete()
        {
            return contains(NOTIFY_DELETE);
        }

        public void setNotifyDelete(boolean value)
        {
            setupFlag(NOTIFY_DELETE, value);
        }

        public boolean isNotifyRename()
        {
            return contains(NOTIFY_RENAME);
        }

        public void setNotifyRename(boolean value)
        {
            setupFlag(NOTIFY_RENAME, value);
        }

        public boolean isNotifyAttributes()
        {
            return contains(NOTIFY_ATTRIBUTES);
        }

        public void setNotifyAttributes(boolean value)
        {
            setupFlag(NOTIFY_ATTRIBUTES, value);
        }
    }

    /**
     * One entry per descriptor in _descriptor2FileMap. _parent is the parent folder's
     * descriptor, or ROOT_FOLDER for the watched folder.
     */
    private class FileInfo
    {
        /**
         * Descriptor of the containing folder's entry in the map, or ROOT_FOLDER.
         */
        private int _parent;
        /**
         * A simple name for child entries, an absolute path for the root. It can also become a
         * full path when the parent's entry is removed.
         */
        private String _name;
        /**
         * Both flags are read from disk once, at construction, so they still describe an entry
         * after it has vanished, which the directory-removal branch of processEvent depends on.
         */
        private boolean _isFile;
        private boolean _isDirectory;

        public FileInfo(int parent, File file)
        {
            _parent = parent;
            _name = (parent == ROOT_FOLDER) ? file.getAbsolutePath() : file.getName();
            _isFile = file.isFile();
            _isDirectory = file.isDirectory();
        }

        public int getParent()
        {
            return _parent;
        }

        /**
         * Builds the path by walking parent descriptors through the map; for example, root "/w" on
         * descriptor 5, folder "a" on descriptor 7 with parent 5, and file "b.txt" with parent 7
         * give "/w/a/b.txt". If a parent is no longer mapped, the stored name alone is returned,
         * which is why removeDescriptor2File first turns its children's names into full paths.
         */
        public String getFullPath()
        {
            if (_parent == ROOT_FOLDER)
            {
                return _name;
            }

            FileInfo fileInfo = getFileInfoByDescriptor(_parent);

            return (fileInfo == null) ? _name : fileInfo.getFullPath() + '/' + _name;
        }

        public String getName()
        {
            return _name;
        }

        public void setName(File file)
        {
            _name = file.getName();
        }

        public void setName(String name)
        {
            _name = name;
        }

        public boolean isFile()
        {
            return _isFile;
        }

        public boolean isDirectory()
        {
            return _isDirectory;
        }
    }

    /**
     * Adds the descriptors of a folder's registered entries; the list is null for a folder whose
     * entries were not walked.
     */
    private class FolderInfo extends FileInfo
    {
        private List _descriptors;

        /**
         * Re-reads the entry from disk through its full path, but passes on the same descriptor
         * list object, so adding to or removing from the copy changes the original's list as well.
         */
        public FolderInfo(FolderInfo folderInfo)
        {
            this(folderInfo.getParent(), new File(folderInfo.getFullPath()), folderInfo.getDescriptors());
        }

        public FolderInfo(int parent, File file, List fileDescriptors)
        {
            super(parent, file);
            _descriptors = fileDescriptors;
        }

        public List getDescriptors()
        {
            return _descriptors;
        }

        public int getCount()
        {
            return _descriptors.size();
        }

        public void add(int descriptor)
        {
            // Boxing is needed so the call resolves to add(Object), and in del to remove(Object),
            // which drops the first equal element rather than treating the int as an index.
            _descriptors.add(new Integer(descriptor));
        }

        public void del(int descriptor)
        {
            _descriptors.remove(new Integer(descriptor));
        }

        /**
         * Names of the registered children in list order, looked up through the map; processEvent
         * uses this as the old listing to compare against a fresh one.
         */
        public List getFiles()
        {
            List fileNames = new ArrayList(_descriptors.size());

            for (int i = 0; i < _descriptors.size(); i++)
            {
                Integer descriptor = (Integer)_descriptors.get(i);
                FileInfo fileInfo = getFileInfoByDescriptor(descriptor.intValue());
                fileNames.add(fileInfo.getName());
            }

            return fileNames;
        }

        /**
         * Linear scan returning the first child whose stored name matches, or -1 when none does.
         */
        public int getDescriptorByName(String fileName)
        {
            for (int i = 0; i < _descriptors.size(); i++)
            {
                int descriptor = ((Integer)_descriptors.get(i)).intValue();
                FileInfo fileInfo = getFileInfoByDescriptor(descriptor);

                if (fileName.equals(fileInfo.getName()))
                {
                    return descriptor;
                }
            }

            return -1;
        }
    }

    /**
     * Native functions are bound once per class. A Mac OS name loads the System framework. Any
     * other name except Linux makes class initialization fail with IllegalStateException. On Linux
     * nothing is bound, and start() throws it.
     */
    static
    {
        String osName = System.getProperty("os.name");
        if (!osName.equals("Linux"))
        {
            String libraryName = null;
            if (osName.startsWith("Mac"))
            {
                libraryName = "/System/Library/Frameworks/System.framework/System";
            } else
            {
                throw new IllegalStateException("Unsupported operation system: " + osName);
            }

            Library library = new Library(libraryName);
            _kqueue = library.getFunction(FUNCTION_kqueue);
            _kevent = library.getFunction(FUNCTION_kevent);
            _open = library.getFunction(FUNCTION_open);
            _close = library.getFunction(FUNCTION_close);
        }
    }

    /**
     * Null, missing and non-directory folders are each rejected with IllegalArgumentException;
     * every other constructor chains into this one.
     */
    public FileSystemWatcher(File folder)
    {
        if (folder == null)
        {
            throw new IllegalArgumentException();
        }
        if (!folder.exists())
        {
            throw new IllegalArgumentException("Folder does not exist");
        }
        if (!folder.isDirectory())
        {
            throw new IllegalArgumentException("Specified parameter is not a folder");
        }
        _watchedFolder = folder;
    }

    public FileSystemWatcher(File folder, FileFilter fileFilter, boolean watchSubtree)
    {
        // Goes through the subtree constructor first so that both settings end up on one instance.
        this(folder, watchSubtree);
        _fileFilter = fileFilter;
    }

    public FileSystemWatcher(File folder, FileFilter fileFilter)
    {
        this(folder);
        _fileFilter = fileFilter;
    }

    public FileSystemWatcher(File folder, boolean watchSubtree)
    {
        this(folder);
        _watchSubtree = watchSubtree;
    }

    public FileSystemWatcher(String folder)
    {
        // A relative path is resolved against the working directory when descriptors are opened,
        // since openFileDescriptor uses the absolute path.
        this(new File(folder));
    }

    public FileSystemWatcher(String folder, FileFilter fileFilter, boolean watchSubtree)
    {
        this(new File(folder), fileFilter, watchSubtree);
    }

    public FileSystemWatcher(String folder, FileFilter fileFilter)
    {
        this(new File(folder), fileFilter);
    }

    public FileSystemWatcher(String folder, boolean watchSubtree)
    {
        this(new File(folder), watchSubtree);
    }

    // /////////////////////////////////////////////////////////////////////////
    // Properties

    public File getWatchedFolder()
    {
        return _watchedFolder;
    }

    public FileFilter getFileFilter()
    {
        return _fileFilter;
    }

    public boolean isWatchSubtree()
    {
        return _watchSubtree;
    }

    /**
     * Returns the live options object; edits made before start() apply to every registration,
     * later ones only to descriptors opened afterwards.
     */
    public WatcherOptions getOptions()
    {
        return _notifyOptions;
    }

    /**
     * Becomes true only after the whole tree has been registered, and false once stop() runs or
     * the thread's loop ends.
     */
    public boolean isWatching()
    {
        return _watching;
    }

    // /////////////////////////////////////////////////////////////////////////

    public void addFileSystemListener(FileSystemEventListener listener)
    {
        // Listeners are compared with equals, so adding an equal listener twice keeps one copy.
        if (!_fileSystemListeners.contains(listener))
        {
            _fileSystemListeners.add(listener);
        }
    }

    public void removeFileSystemListener(FileSystemEventListener listener)
    {
        _fileSystemListeners.remove(listener);
    }

    public void start()
    {
        if (_kqueue == null)
        {
            throw new IllegalStateException("Unsupported operation system: " + System.getProperty("os.name"));
        }
        // A live watcher thread is either registering the tree or watching it.
        if (_watcherThread != null && _watcherThread.isAlive())
        {
            return;
        }

        // After stop() the old thread is dead, so a later start() builds a new queue and tree.
        startWatching();
    }

    /**
     * Clearing _watching lets the loop end after its current kevent wait, and _stopRequested ends
     * a thread that is still registering the tree. Joining before unregistering keeps the watcher
     * thread off the map and the queue while descriptors are deleted and closed. The queue is
     * closed last, and a second stop() finds no queue to close.
     */
    public void stop()
    {
        _stopRequested = true;
        _watching = false;
        try
        {
            _watcherThread.join();
        } catch (InterruptedException e)
        {
            LOG.error("", e);
        }

        unregisterDescriptors(_descriptor2FileMap.keySet());
        _descriptor2FileMap.clear();
        closeFileDescriptor((int)_queue.getValue());
        _queue = new Int32(-1);
    }

    private void startWatching()
    {
        // Cleared before the new thread starts so that a request left over from an earlier stop()
        // does not end this run.
        _stopRequested = false;
        _watcherThread = new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    // Clears the stored native error so that a message read after a failed call
                    // belongs to that call.
                    LastError.setValue(0);
                    // The result of kqueue is written into _queue, which every later registration
                    // and wait uses.
                    _kqueue.invoke(_queue);

                    // Associate file descriptors with folder..
                    associateFile(ROOT_FOLDER, _watchedFolder, true);
                    // This is set only after the tree is registered, and cleared again when stop()
                    // ran meanwhile. Any exception from here on, including one thrown by a
                    // listener, is logged and ends the thread.
                    _watching = true;
                    if (_stopRequested)
                    {
                        _watching = false;
                    }

                    // A timed-out wait yields null, so the loop regularly gets back here to
                    // re-check _watching even when nothing changes.
                    while (_watching)
                    {
                        FileEvent fileEvent = waitForNextFileEvent();
                        if (fileEvent != null)
                        {
                            List events = processEvent(fileEvent.getFileDescriptor(), fileEvent.getEventFlags());
                            for (int i = 0; i < events.size(); i++)
                            {
                                fireFileSystemEvent((FileSystemEvent)events.get(i));
                            }
                        }
                    }
                } catch (Exception e)
                {
                    LOG.error("", e);
                }
            }
        });
        _watcherThread.start();
    }

    // Event types: 0 - created, 1 - deleted, 2 - modified, 3 - renamed.
    private List processEvent(int fileDescriptor, int eventFlags)
    {
        List events = new ArrayList(0);

        // An unmapped descriptor gives null here rather than an empty list.
        FileInfo fileInfo = getFileInfoByDescriptor(fileDescriptor);
        if (fileInfo == null)
        {
            return null;
        }

        // Taken before any map change, so a removed entry's event still carries its full path.
        String eventFileName = fileInfo.getFullPath();
        // A directory reports NOTIFY_WRITE when entries inside it are added, removed or renamed.
        // The change is found by comparing a fresh listing with the names held for its child
        // descriptors. The checks run in this order, so an fflags value with several bits yields
        // only the first matching event. A folder whose entries are not registered has no
        // descriptor list, and its change reads as a change of the folder itself.
        if (fileInfo.isDirectory() && ((FolderInfo)fileInfo).getDescriptors() != null && (eventFlags & WatcherOptions.NOTIFY_WRITE) != 0)
        {
            // On a folder, write and delete reported together are read as removal of the folder
            // itself.
            if ((eventFlags & WatcherOptions.NOTIFY_DELETE) != 0)
            {
                // Directory removed.
                int parent = fileInfo.getParent();
                // The watched folder has no parent entry to update.
                if (parent != ROOT_FOLDER)
                {
                    FolderInfo folderInfo = (FolderInfo)getFileInfoByDescriptor(parent);
                    if (folderInfo != null)
                    {
                        folderInfo.del(fileDescriptor);
                        // The parent object is already changed in place; putting it again leaves
                        // it mapped under the same key.
                        associateDescriptor2File(parent, folderInfo);
                    }
                }

                closeFileDescriptor(fileDescriptor);
                // This rewrites the children's names to full paths before the folder's entry goes,
                // so their own later delete reports still resolve to a path.
                removeDescriptor2File(fileDescriptor);

                events.add(new FileSystemEvent(this, 1, eventFileName));
            } else
            {
                FolderInfo folderInfo = (FolderInfo)fileInfo;
                File file = new File(fileInfo.getFullPath());

                List newFileNames = getFileNames(file.listFiles(_fileFilter));
                List oldFileNames = folderInfo.getFiles();

                // Only the entry counts choose the branch; for example old [a, b] and new [a, b,
                // c] leave c as the one added name.
                if (newFileNames.size() > oldFileNames.size())
                {
                    // New entries added.
                    newFileNames.removeAll(oldFileNames);
                    // The copy shares the descriptor list, so the added descriptors also show up
                    // through the old entry until the copy replaces it in the map.
                    FolderInfo newFolderInfo = new FolderInfo(folderInfo);

                    for (int i = 0; i < newFileNames.size(); i++)
                    {
                        eventFileName = fileInfo.getFullPath() + File.separatorChar + newFileNames.get(i).toString();
                        file = new File(eventFileName);

                        // Opens and registers the new entry, and with subtree watching everything
                        // under it, with this folder as parent.
                        int descriptor = associateFile(fileDescriptor, file, false);
                        newFolderInfo.add(descriptor);

                        // Adds a created event for the entry and, for a walked folder, for each
                        // entry below it, parent first.
                        events.addAll(associateEvents(descriptor));
                    }
                    associateDescriptor2File(fileDescriptor, newFolderInfo);
                } else if (newFileNames.size() == oldFileNames.size())
                {
                    // Entry renamed.
                    List tmpFileNames = new ArrayList(newFileNames);
                    // With old [a, b] and new [a, c], the new side is left with [c] and the old
                    // with [b], giving a rename from b to c. Only the first pair is reported, and
                    // a removal plus an addition in one change also reads as a rename.
                    newFileNames.removeAll(oldFileNames);
                    oldFileNames.removeAll(tmpFileNames);

                    if (!newFileNames.isEmpty() && !oldFileNames.isEmpty())
                    {
                        String oldFileName = fileInfo.getFullPath() + File.separatorChar + oldFileNames.get(0);
                        eventFileName = fileInfo.getFullPath() + File.separatorChar + newFileNames.get(0);

                        int descriptor = folderInfo.getDescriptorByName(oldFileNames.get(0).toString());
                        FileInfo newFileInfo = getFileInfoByDescriptor(descriptor);
                        // Only the name changes and the descriptor stays mapped, so the paths of
                        // the entry's children follow the new name.
                        newFileInfo.setName(new File(eventFileName));
                        associateDescriptor2File(descriptor, newFileInfo);

                        events.add(new FileSystemEvent(this, 3, oldFileName, eventFileName));
                    }
                } else if (newFileNames.size() < oldFileNames.size())
                {
                    // Entries removed.
                    oldFileNames.removeAll(newFileNames);
                    FolderInfo newFolderInfo = new FolderInfo(folderInfo);

                    for (int i = 0; i < oldFileNames.size(); i++)
                    {
                        int descriptor = folderInfo.getDescriptorByName(oldFileNames.get(i).toString());

                        FileInfo delFileInfo = getFileInfoByDescriptor(descriptor);
                        eventFileName = delFileInfo.getFullPath();

                        // Each vanished entry's descriptor is closed and its entry dropped before
                        // it is taken out of the folder's list.
                        closeFileDescriptor(descriptor);
                        removeDescriptor2File(descriptor);
                        newFolderInfo.del(descriptor);

                        events.add(new FileSystemEvent(this, 1, eventFileName));
                    }
                    associateDescriptor2File(fileDescriptor, newFolderInfo);
                }
            }
        } else if ((eventFlags & WatcherOptions.NOTIFY_WRITE) != 0)
        {
            // File modified.
            events.add(new FileSystemEvent(this, 2, eventFileName));
        } else if ((eventFlags & WatcherOptions.NOTIFY_ATTRIBUTES) != 0)
        {
            // File attributes changed.
            events.add(new FileSystemEvent(this, 2, eventFileName));
        } else if ((eventFlags & WatcherOptions.NOTIFY_RENAME) != 0)
        {
            // A rename of a child entry is ignored here; it shows up instead as a write on the
            // containing folder and is reported by the listing diff.
            if (fileInfo.getParent() == ROOT_FOLDER)
            {
                // Watched folder renamed.
                events.add(new FileSystemEvent(this, 3, eventFileName));
            }
        } else if ((eventFlags & WatcherOptions.NOTIFY_DELETE) != 0)
        {
            // File deleted.
            int parent = fileInfo.getParent();
            if (parent != ROOT_FOLDER)
            {
                FolderInfo folderInfo = (FolderInfo)getFileInfoByDescriptor(parent);
                if (folderInfo != null)
                {
                    folderInfo.del(fileDescriptor);
                    associateDescriptor2File(parent, folderInfo);
                }
            }

            closeFileDescriptor(fileDescriptor);
            removeDescriptor2File(fileDescriptor);

            events.add(new FileSystemEvent(this, 1, eventFileName));
        }

        return events;
    }

    /**
     * Passes the event to all registered listeners.
     */
    private void fireFileSystemEvent(FileSystemEvent event)
    {
        // Dispatch runs over a copy, so a listener may add or remove listeners while an event is
        // being delivered.
        Iterator i = new ArrayList(_fileSystemListeners).iterator();
        while (i.hasNext())
        {
            FileSystemEventListener listener = (FileSystemEventListener)i.next();
            listener.handle(event);
        }
    }

    // Unregisters descriptors from the queue and closes them.
    private void unregisterDescriptors(Set descriptors)
    {
        // Walks the map's key set; unregisterDescriptor does not change the map, and stop() clears
        // it afterwards.
        Iterator i = descriptors.iterator();
        while (i.hasNext())
        {
            int descriptor = ((Integer)i.next()).intValue();
            unregisterDescriptor(descriptor);
        }
    }

    private void registerDescriptor(int descriptor)
    {
        // EVFILT_VNODE with EV_ADD | EV_ENABLE | EV_CLEAR
        KEvent event = new KEvent(descriptor, (short)-4, 0x0001 | 0x0004 | 0x0020, _notifyOptions.getFlags());
        TimeSpec time = new TimeSpec();
        Int32 error = new Int32();
        // Submits one change and asks for no events back; the result is -1 on failure, which
        // surfaces here as a RuntimeException with the native error text.
        _kevent.invoke(error, new Parameter[]{_queue, new Pointer(event), new Int32(1), new Pointer.Void(), new Int32(), new Pointer(time)});

        if (error.getValue() == -1)
        {
            // During registration this propagates out of openFileDescriptor and associateFile and
            // ends the watcher thread.
            throw new RuntimeException(LastError.getMessage());
        }
    }

    private void unregisterDescriptor(int descriptor)
    {
        // EVFILT_VNODE with EV_DELETE
        KEvent event = new KEvent(descriptor, (short)-4, 0x0002, 0);
        TimeSpec time = new TimeSpec();
        Int32 error = new Int32();
        _kevent.invoke(error, new Parameter[]{_queue, new Pointer(event), new Int32(1), new Pointer.Void(), new Int32(), new Pointer(time)});

        if (error.getValue() == -1)
        {
            throw new RuntimeException(LastError.getMessage());
        }

        // The descriptor is closed only after its registration has been removed, and only if that
        // removal did not fail.
        closeFileDescriptor(descriptor);
    }

    private FileEvent waitForNextFileEvent()
    {
        Int32 count = new Int32();
        KEvent event = new KEvent();
        // The wait is bounded by this TimeSpec, so the loop can observe a stop() without a file
        // change.
        TimeSpec time = new TimeSpec(10);

        // Submits no changes and receives at most one event into the KEvent.
        _kevent.invoke(count, new Parameter[]{_queue, new Pointer.Void(), new Int32(), new Pointer(event), new Int32(1), new Pointer(time)});
        if (count.getValue() > 0)
        {
            // Only the event's ident, which is the descriptor, and its fflags are passed on.
            return new FileEvent((int)event.getIdent(), (int)event.getFflags());
        }

        return null;
    }

    /**
     * A null listing, which File.listFiles gives on an I/O error, becomes an empty list, so a
     * folder that can't be read compares as having no entries.
     */
    private List getFileNames(File[] files)
    {
        if (files != null)
        {
            List result = new ArrayList(files.length);
            for (int i = 0; i < files.length; i++)
            {
                result.add(files[i].getName());
            }
            return result;
        }

        return Collections.EMPTY_LIST;
    }

    /**
     * Opens and registers a descriptor for the file (and its children when needed).
     */
    private int associateFile(int parent, File file, boolean root)
    {
        if (file == null)
        {
            throw new IllegalArgumentException();
        }

        int fileDescriptor = openFileDescriptor(file);

        if (file.isDirectory() && (_watchSubtree || root))
        {
            File[] files = file.listFiles(_fileFilter);
            if (files != null)
            {
                List descriptors = new ArrayList(files.length);
                for (int i = 0; i < files.length; i++)
                {
                    descriptors.add(new Integer(associateFile(fileDescriptor, files[i], false)));
                }
                associateDescriptor2File(fileDescriptor, parent, file, descriptors);
            }
            return fileDescriptor;
        }

        // Files and unwalked folders are mapped with no descriptor list.
        associateDescriptor2File(fileDescriptor, parent, file, null);
        return fileDescriptor;
    }

    /**
     * Pre-order: the entry's created event comes before those of its descendants; for example, a
     * new folder "x" holding "y" yields created for x, then for x/y.
     */
    private List associateEvents(int descriptor)
    {
        List events = new ArrayList(1);
        FileInfo fileInfo = getFileInfoByDescriptor(descriptor);

        events.add(new FileSystemEvent(this, 0, fileInfo.getFullPath()));

        if (fileInfo.isDirectory() && _watchSubtree)
        {
            List descriptors = ((FolderInfo)fileInfo).getDescriptors();

            for (int i = 0; i < descriptors.size(); i++)
            {
                events.addAll(associateEvents(((Integer)descriptors.get(i)).intValue()));
            }
        }

        return events;
    }

    private void associateDescriptor2File(int descriptor, FileInfo fileInfo)
    {
        _descriptor2FileMap.put(new Integer(descriptor), fileInfo);
    }

    private void associateDescriptor2File(int descriptor, int parent, File file, List fileDescriptors)
    {
        // Anything that is not a regular file on disk at this moment, including a path that has
        // just vanished, is stored as a FolderInfo.
        FileInfo fileInfo = file.isFile() ? new FileInfo(parent, file) : new FolderInfo(parent, file, fileDescriptors);
        _descriptor2FileMap.put(new Integer(descriptor), fileInfo);
    }

    private void removeDescriptor2File(int descriptor)
    {
        // Children's names become full paths while this entry is still mapped, so their
        // getFullPath keeps working once the parent lookup fails; for example, child "b" of "/w/a"
        // becomes "/w/a/b".
        FileInfo fileInfo = getFileInfoByDescriptor(descriptor);

        if (fileInfo.isDirectory() && ((FolderInfo)fileInfo).getDescriptors() != null)
        {
            FolderInfo folderInfo = (FolderInfo)fileInfo;
            List fDescriptors = folderInfo.getDescriptors();

            for (int i = 0; i < fDescriptors.size(); i++)
            {
                int fDescriptor = ((Integer)fDescriptors.get(i)).intValue();
                FileInfo fInfo = getFileInfoByDescriptor(fDescriptor);
                if (fInfo != null)
                {
                    fInfo.setName(fInfo.getFullPath());
                    associateDescriptor2File(fDescriptor, fInfo);
                }
            }
        }

        _descriptor2FileMap.remove(new Integer(descriptor));
    }

    private FileInfo getFileInfoByDescriptor(int descriptor)
    {
        // Null for a descriptor that was never mapped or has already been removed.
        return (FileInfo)_descriptor2FileMap.get(new Integer(descriptor));
    }

    private int openFileDescriptor(File file)
    {
        Int32 descriptor = new Int32();
        String fullPath = file.getAbsolutePath();

        try
        {
            // The path is passed to the native open as its UTF-8 bytes.
            AnsiString path = new AnsiString(fullPath.getBytes("UTF8"));
            int tryCount = 10;

            while (tryCount > 0)
            {
                // On failure with error code 2, the open is retried after a 100 ms sleep, up to 10
                // attempts, so roughly one second in all; any other error stops at once, and the
                // -1 result is returned.
                _open.invoke(descriptor, path, new Int32(32768 /* O_EVTONLY */));

                if (descriptor.getValue() == -1)
                {
                    int errorCode = LastError.getValue();
                    if (errorCode == 2)
                    {
                        Thread.sleep(100);
                        tryCount--;
                    } else
                    {
                        break;
                    }
                } else
                {
                    // Only a successfully opened descriptor is registered with the queue.
                    registerDescriptor((int)descriptor.getValue());
                    break;
                }
            }
        } catch (UnsupportedEncodingException e)
        {
            LOG.error("", e);
        } catch (InterruptedException e)
        {
            LOG.error("", e);
        }

        return (int)descriptor.getValue();
    }

    private static void closeFileDescriptor(int descriptor)
    {
        // The return value of close is not read.
        _close.invoke(null, new Int32(descriptor));
    }

    /**
     * Holds the ident and fflags of one kevent report, which processEvent receives as its
     * descriptor and flags.
     */
    private static class FileEvent
    {
        int _fileDescriptor;
        int _eventFlags;

        public FileEvent(int fileDescriptor, int eventFlags)
        {
            _fileDescriptor = fileDescriptor;
            _eventFlags = eventFlags;
        }

        public int getFileDescriptor()
        {
            return _fileDescriptor;
        }

        public int getEventFlags()
        {
            return _eventFlags;
        }
    }

    /**
     * Demo: watches a folder with subtree watching on, prints each event, and stops once a byte is
     * read from standard input.
     */
    public static void main(String[] args)
    {
        FileSystemWatcher fWatcher = new FileSystemWatcher(new File("/Users/sampleuser/2/testFolder"), true);

        fWatcher.addFileSystemListener(new FileSystemEventListener()
        {
            public void handle(FileSystemEvent event)
            {
                System.out.println(event);
            }
        });

        fWatcher.start();
        System.out.println("Started.");
        try
        {
            System.in.read();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        fWatcher.stop();
    }
}
