/*
 * Keeps app files in private storage: serialized objects in a DATA folder and images in an IMAGES
 * folder under the app files directory, and scratch files in the cache directory. initialize must
 * run before any directory is used, because getDirectory builds the folders lazily through _init
 * from the stored Application. Writers of serialized data and streamed images register a fresh
 * monitor in the shared _locks map, write under it, then remove it and notify. loadData, loadImage
 * and loadFile wait on that monitor through waitUntilSaved so they do not read a half-written
 * file. The other methods are standalone helpers for file headers, sizes, MIME types and content
 * Uri metadata.
 */
package drataren.workmates.shared.utilities;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.format.Formatter;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.workmates.shared.model.FileInfo;
import drataren.workmates.shared.utilities.Image.ImageHelper;

public class FileHelper
{
    /**
     * Cancel flag for one streamed image copy; another thread sets isCancel, and the volatile
     * field lets the copy loop in _saveImage see the change before its next read.
     */
    public static class Cancellation
    {
        public volatile boolean isCancel;
    }

    /**
     * Picks the storage folder; DATA and IMAGES also supply their folder names through toString,
     * and DATA prefixes the lock keys of serialized data.
     */
    public enum Directory
    {
        DATA,
        IMAGES,
        /**
         * Maps to the app cache directory, which _init empties each time it runs.
         */
        TEMP
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private static File _rootDirectory;
    /**
     * These directory fields stay null until the first getDirectory call runs _init; reset and
     * deleteTempFiles read them directly and so skip any that are still null.
     */
    private static File _dataDirectory;
    private static File _imageDirectory;
    private static File _tempDirector;
    /**
     * Set by initialize and read by _init, so resolving a directory before initialize has run
     * throws a NullPointerException when the folders are first built.
     */
    private static Application _application;
    /**
     * Maps the key of each save in progress to the monitor its writer holds; an entry exists only
     * from the start of that save until it finishes. Image and file keys are the bare name, while
     * data keys are "DATA." plus the name.
     */
    private static Map<String, Object> _locks = Collections.synchronizedMap(new HashMap<>());

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static void initialize(Application application)
    {
        _application = application;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static File createEmptyFile(Directory direction, String name)
    {
        // Returns a handle with nothing behind it: any existing file of that name is deleted, and
        // the caller's output stream then creates it anew.
        File file = new File(getDirectory(direction), name);
        if (file.exists())
            file.delete();

        return file;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static File saveData(String name, Object data)
    {
        // The enum's toString gives the prefix, so saving "user" uses key "DATA.user" and stays
        // apart from an image saved as "user".
        String key = Directory.DATA + "." + name;
        Object lockObj;

        // Claims the key under the map's monitor so that two savers can't both register; if
        // another save owns the key, this thread waits for that save to finish and then tries
        // again.
        while (true)
        {
            synchronized (_locks)
            {
                lockObj = _locks.get(key);
                if (lockObj == null)
                {
                    _locks.put(key, (lockObj = new Object()));
                    break;
                }
            }
            waitUntilSaved(lockObj, key);
        }

        // Held for the whole write; readers that found lockObj block in waitUntilSaved until the
        // notifyAll below.
        synchronized(lockObj)
        {
            File file = createEmptyFile(Directory.DATA, name);

            // An IOException is only logged, so the returned file may be missing or partly
            // written.
            try(FileOutputStream fs = new FileOutputStream(file))
            {
                try (BufferedOutputStream bo = new BufferedOutputStream(fs))
                {
                    try (ObjectOutput oo = new ObjectOutputStream(bo)) {
                        oo.writeObject(data);
                    }
                }
            } catch (IOException e)
            {
                e.printStackTrace();
            }

            // The key is removed before notifyAll, both under lockObj, so woken waiters see it
            // gone when they recheck and none wait forever.
            _locks.remove(key);
            lockObj.notifyAll();

            return file;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static Object loadData(String name)
    {
        String key = Directory.DATA + "." + name;
        // Checked once, so only a save already registered at this moment is awaited.
        Object lockObj = _locks.get(key);
        if (lockObj != null)
            waitUntilSaved(lockObj, key);

        File file = new File(getDirectory(Directory.DATA), name);
        if (!file.exists())
            return null;

        // Returns null both for a missing file and for any read or deserialization error, so
        // callers can't tell these cases apart.
        try
        {
            try (FileInputStream fis =  new FileInputStream(file);
                 BufferedInputStream bo = new BufferedInputStream(fis);
                 ObjectInputStream ois = new ObjectInputStream(bo))
            {
                return ois.readObject();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static void saveImage(Directory directory, String name, InputStream stream, final Cancellation cancellation)
    {
        // Unlike saveData, a caller that finds a save of this name running waits for it and then
        // returns without writing, and its own stream is left unread.
        Object lockObj = new Object(), runningLock;
        synchronized (_locks)
        {
            if ((runningLock = _locks.get(name)) == null)
                _locks.put(name, lockObj);
        }
        if (runningLock != null)
            waitUntilSaved(runningLock, name);

        else
        {
            synchronized(lockObj)
            {
                // _saveImage does not close stream, so closing it stays with the caller.
                _saveImage(directory, name, stream, cancellation);
                _locks.remove(name);
                lockObj.notifyAll();
            }
        }
    }

    /**
     * Writes synchronously without a lock entry, so loadImage and loadFile do not wait for it; PNG
     * is lossless, so the quality value of 100 has no effect.
     */
    public static void saveImage(Directory directory, String name, Bitmap bitmap)
    {
        File file = createEmptyFile(directory, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static Bitmap loadImage(Directory direction, String name, int width, int height)
    {
        // The lock key is the bare name whatever the directory, so a streamed save of the same
        // name in another folder also makes this call wait.
        Object lockObj = _locks.get(name);
        if (lockObj != null)
            waitUntilSaved(lockObj, name);

        File file = new File(getDirectory(direction), name);

        if (!file.exists())
            return null;

        // Width and height pass straight through to ImageHelper.decodeFile.
        return ImageHelper.decodeFile(file.getAbsolutePath(), width, height);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static void reset()
    {
        // Delete all files in data, temp and image directories. (Avoid delete roots, only delete contents)

        _deleteChildren(_dataDirectory);
        _deleteChildren(_tempDirector);
        _deleteChildren(_imageDirectory);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static void delete(Directory direction, String name)
    {
        File file = new File(getDirectory(direction), name);
        // No lock is checked, and the result of the delete is discarded.
        file.delete();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static void deleteTempFiles()
    {
        _deleteChildren(_tempDirector);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static File loadFileFromPath(String path)
    {
        File file = new File(path);

        return file.exists() ? file : null;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static File loadFile(Directory direction, String name)
    {
        // Waits only on the bare-name key used by the streamed saveImage; a saveData of the same
        // name uses a different key and is not awaited.
        Object lockObj = _locks.get(name);
        if (lockObj != null)
            waitUntilSaved(lockObj, name);

        File file = new File(getDirectory(direction), name);

        return file.exists() ? file : null;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static boolean isGifFile(File file)
    {
        if (file == null || !file.exists())
            return false;

        try
        {
            // Bytes that the single read leaves unfilled stay zero, so a file under three bytes
            // never matches "GIF".
            byte[] bytes = new byte[3]; // 3 bytes is used for extension
            BufferedInputStream reader  = new BufferedInputStream(new FileInputStream(file));

            reader.read(bytes, 0, bytes.length);
            reader.close();

            String fileHeader = new String(Arrays.copyOfRange(bytes, 0, 3), StandardCharsets.UTF_8);

            // Compares the header with the ASCII signature that begins every GIF file.
            return StringHelper.equals(fileHeader, "GIF");
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }

        return false;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static String getExtension(File file)
    {
        // Despite its name, this returns the file's first three bytes decoded as UTF-8, not
        // anything taken from the file name; a GIF yields "GIF".
        if (file == null || !file.exists())
            return null;

        try
        {
            byte[] bytes = new byte[3]; // 3 bytes is used for extension
            BufferedInputStream reader  = new BufferedInputStream(new FileInputStream(file));

            reader.read(bytes, 0, bytes.length);
            reader.close();

            return new String(Arrays.copyOfRange(bytes, 0, 3), StandardCharsets.UTF_8);
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }

        return null;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static String formatFileSize(Context context, int fileSize)
    {
        // Trace: a formatted "1.5 MB" matches "1.5", which is cut to 1, and unit becomes the text
        // after the match, so only the whole-number part of the size survives.
        String strSize = Formatter.formatShortFileSize(context, fileSize);
        Matcher matcher = Pattern.compile("[0-9]\\d{0,9}(\\.\\d{1,3})?%?").matcher(strSize);

        int number = 0;
        String unit = null;

        if (matcher.find()) {
            String temp = matcher.group();

            number = (int)StringHelper.parseDouble(temp, 0);
            unit = strSize.substring(temp.length());
        }

        return String.format("%s %s", number, unit);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static String getMimeTypeFromPath(String path){
        // Takes the text after the last dot anywhere in the path and lowercases it: "a/photo.JPG"
        // gives "jpg", which is looked up as "image/jpeg". A path with no dot gives null, and so
        // does an extension MimeTypeMap doesn't know.
        int dotIndex = StringHelper.isEmpty(path) ? -1 : path.lastIndexOf(".");

        return dotIndex < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dotIndex + 1).toLowerCase());
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private static void _init()
    {
        // Rebuilds every directory field; the subfolder names come from the enum, for example
        // filesDir/IMAGES.
        _rootDirectory = _application.getFilesDir();

        _imageDirectory = _initDirectory(Directory.IMAGES.toString());
        _dataDirectory = _initDirectory(Directory.DATA.toString());

        _tempDirector = _application.getCacheDir();
        // Every run empties the cache directory, so each rerun of _init discards the temp files.
        deleteTempFiles();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private static File _initDirectory(String name)
    {
        File file = new File(_rootDirectory, name);

        // The result of mkdirs is ignored.
        if (!file.exists())
            file.mkdirs();

        return file;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private static void _saveImage(Directory directory, String name, InputStream inputStream, Cancellation cancellation)
    {
        File file = createEmptyFile(directory, name);

        try (FileOutputStream fs = new FileOutputStream(file))
        {
            // Copies in 2048-byte chunks and checks the cancel flag before every read, so a cancel
            // takes effect after at most one more chunk is written.
            byte[] buff = new byte[2048];
            int read = 0;

            while (cancellation == null || !cancellation.isCancel)
            {
                read = inputStream.read(buff);

                if (read == -1)
                    break;

                fs.write(buff, 0, read);
            }

            fs.flush();
            fs.close();

            // A cancelled copy leaves a partial file, so it is removed here; an exception also
            // removes the file below.
            if (cancellation != null && cancellation.isCancel)
                file.delete();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            file.delete();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private static void _delete(File file)
    {
        if (file == null)
            return;

        // Files are deleted directly, while directories are emptied first because File.delete
        // can't remove a directory that still has contents.
        if (file.isFile())
            file.delete();

        else
        {
            _deleteChildren(file);
            file.delete();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private static void _deleteChildren(File file)
    {
        if (file != null && file.isDirectory()){
            // listFiles returns null on an I/O error, which is treated here as having no children.
            File[] files = file.listFiles();

            if (files != null) {
                for (File child : files) {
                    _delete(child);
                }
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static File getDirectory(Directory direction)
    {
        // TEMP resolves to the cache directory; any other value resolves to the root files directory.
        File directory = direction == Directory.DATA
                ? _dataDirectory
                : direction == Directory.IMAGES
                    ? _imageDirectory
                    : direction == Directory.TEMP
                        ? _tempDirector
                        : _rootDirectory;

        // A missing folder, or a first call made before _init has run, triggers a full _init and a
        // retry; since _init also clears the cache, this empties the temp files as well.
        if (directory == null || !directory.exists())
        {
            _init();
            return getDirectory(direction);
        }

        return directory;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static FileInfo getFileInfo(Uri uri)
    {
        FileInfo info = new FileInfo();
        Cursor cursor = null;

        try
        {
            // Uses the content resolver of the activity that ApplicationState reports as current;
            // only the first row is read, and when there is no row the info keeps its defaults.
            cursor = ApplicationState.getCurrentActivity().getContentResolver().query(uri, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst())
            {
                info.name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                info.extension = drataren.android.utils.helper.StringHelper.getFileExtension(info.name);
                // A missing size stays null; one above 2147483647 is kept as Integer.MAX_VALUE.
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (!cursor.isNull(sizeIndex))
                    info.sizeInBytes = (int) Math.min(cursor.getLong(sizeIndex), Integer.MAX_VALUE);
            }
        }
        finally
        {
            // The finally block closes the cursor even when a read throws, and the exception still
            // reaches the caller.
            if (cursor != null)
                cursor.close();
        }

        return info;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private static void waitUntilSaved(Object lockObj, String key)
    {
        // Checking while holding lockObj means the writer, which removes the key and notifies
        // under the same monitor, can't do so between the check and the wait, so no wakeup is
        // lost. The identity comparison lets this wait end once the awaited save is done, even if
        // a newer save has since registered another lock for the key.
        synchronized (lockObj)
        {
            // Loops while this lock is still registered for the key, not on the wakeup, so spurious
            // wakeups are harmless; an interrupt is logged and the wait goes on.
            while (_locks.get(key) == lockObj)
            {
                try
                {
                    lockObj.wait();
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
}
