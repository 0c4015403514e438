/*
 * Provides file-system helpers: creating directories, writing either a stream or typed data
 * through a WriteExecutor with an optional Cancellation, reading through a ReadExecutor, and
 * recursive deletion. The overloads that take a stream all pass it to the generic save, which
 * recreates the file from empty. saveOrAppend instead keeps the existing content and records its
 * length in the cancellation's skip field before writing.
 */
package drataren.android.storage.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import drataren.android.storage.file.executor.ProgressStreamWriteExecutor;
import drataren.android.storage.file.executor.ReadExecutor;
import drataren.android.storage.file.executor.StreamWriteExecutor;
import drataren.android.storage.file.executor.WriteExecutor;

import rx.functions.Action1;

public class FileHelper {

    public static File createDirectory(String fileDir){
        File dir = new File(fileDir);
        // When a plain file occupies the path, it is deleted and replaced by a directory. mkdir
        // creates only the last path level.
        if (!dir.exists()) dir.mkdir();
        else if (!dir.isDirectory()){
            dir.delete();
            dir.mkdir();
        }
        return dir;
    }

    public static File createEmptyFile(String dirPath, String fileName){
        File file = new File(dirPath, fileName);
        // An existing file is deleted, and its File object is returned; the output stream opened
        // by save creates it again, empty.
        if (file.exists()) file.delete();
        else{
            File dir = new File(dirPath);
            if (!dir.exists()) dir.mkdirs();
            else if (!dir.isDirectory()){
                dir.delete();
                dir.mkdirs();
            }
            file = new File(dir, fileName);
        }
        return file;
    }

    public static File save(String dirPath, String fileName, InputStream inputStream) throws Throwable{
        return save(dirPath, fileName, inputStream, null);
    }

    public static File save(String dirPath, String fileName, InputStream inputStream, Cancellation cancellation) throws Throwable{
        return save(dirPath, fileName, inputStream, new StreamWriteExecutor(), cancellation);
    }

    public static File save(String dirPath, String fileName, InputStream inputStream, Cancellation cancellation, Action1<Integer> actionProgress) throws Throwable{
        return save(dirPath, fileName, inputStream, new ProgressStreamWriteExecutor(actionProgress), cancellation);
    }

    public static <T> File saveOrAppend(String dirPath, String fileName, T data, WriteExecutor<T> writeExecutor, Cancellation cancellation) throws Throwable{

        File file = null;

        // A cancellation that is already set returns null without touching the disk.
        if (cancellation == null || !cancellation.isCancel) {
            file = new File(dirPath, fileName);

            if (!file.exists()) file = createEmptyFile(dirPath, fileName);

            if (cancellation == null) cancellation = new Cancellation();
            // If no Cancellation was passed, one is created so the length already on disk can be
            // handed to the executor. For example, an existing 1024-byte file sets skip to 1024.
            cancellation.skip = file.length();

            //use file stream write.
            if (data != null) {
                // The second argument, true, opens the stream in append mode, so new bytes follow
                // the existing content.
                FileOutputStream outputStream = new FileOutputStream(file, true);
                try {
                    writeExecutor.save(data, outputStream, cancellation);
                } finally {
                    outputStream.flush();
                    try{
                        // Errors from close are ignored, so an exception thrown by the executor is
                        // the one that propagates.
                        outputStream.close();
                    }catch (Throwable ignore){}
                }
            }
        }

        return file;
    }

    public static <T> File save(String dirPath, String fileName, T data, WriteExecutor<T> writeExecutor, Cancellation cancellation) throws Throwable{

        File file = null;

        if (cancellation == null || !cancellation.isCancel) {

            file = createEmptyFile(dirPath, fileName);

            //use file stream write.
            if (data != null) {
                FileOutputStream outputStream = new FileOutputStream(file);
                try{
                    writeExecutor.save(data, outputStream, cancellation);
                }finally {
                    outputStream.flush();
                    try{
                        outputStream.close();
                    }catch (Throwable ignore){}
                }
            }
        }

        return file;
    }

    public static <R> R load(String dirPath, String fileName, ReadExecutor<R> readExecutor) throws Throwable{
        File jsonFile = new File(dirPath, fileName);
        // A missing file returns null instead of throwing.
        if (jsonFile.exists()){
            FileInputStream inputStream = null;
            try{
                inputStream = new FileInputStream(jsonFile);
                // The reader has to finish with the stream before it returns, because the finally
                // block closes it.
                return readExecutor.read(inputStream);
            }finally {
                if (inputStream != null){
                    try {
                        inputStream.close();
                    } catch (IOException ignore) {}
                }
            }
        }
        return null;
    }

    public static void delete(String filePath){
        delete(new File(filePath));
    }

    public static void delete(String dirPath, String fileName){
        delete(new File(dirPath, fileName));
    }

    public static void delete(File file){
        if (file != null && file.exists()) {
            // A directory is emptied recursively first, because File.delete removes a directory
            // only when it is empty.
            if(file.isFile()) file.delete();
            else{
                deleteContent(file);
                file.delete();
            }
        }
    }

    public static void deleteContent(File dir){
        if (dir != null && dir.isDirectory()){
            File[] subFiles = dir.listFiles();

            // listFiles returns null on an I/O error, and that case is skipped.
            if (subFiles != null) {
                for (File subFile : subFiles) delete(subFile);
            }
        }
    }
    public static File copyFile(File file, String dirPath, String fileName) {
        File result = null;
        try {
            result = save(dirPath, fileName, new FileInputStream(file));
            // The source file is deleted only after the copy succeeds, so this moves the file. On
            // failure the error is printed and null is returned.
            file.delete();
        } catch (Throwable error) {
            error.printStackTrace();
        }
        return result;
    }
}
