/*
 * Reads and writes files under a directory given as a path string, and logs any failure through
 * LogHelper instead of throwing it. JSON text is stored and loaded as UTF-8 bytes. loadJson and
 * saveFile return null on failure, and saveJson does nothing when the directory or text is null.
 * saveFile streams raw data in 4 KB chunks into a file that createFile has first cleared.
 */
package drataren.android.framework.helper

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

object FileHelper {

    private const val BUFFER_SIZE = 4 * 1024

    /**
     * Recurses into directories and deletes only regular files, so the directory entries
     * themselves stay in place.
     */
    private fun deleteFile(file: File) {
        if (file.isFile) {
            try {
                file.delete()
            } catch (e: Throwable) {
                LogHelper.error(e)
            }
        } else if (file.isDirectory) {
            file.listFiles()?.forEach {
                deleteFile(it)
            }
        }
    }

    private fun createFile(directory: String?, fileName: String): File {
        val file = File(directory, fileName)
        if (file.exists()) file.delete()
        return file
    }

    /**
     * Deletes only the direct children of dir. A child that is a non-empty directory stays,
     * because File.delete fails on it.
     */
    fun deleteDir(dir: String?) {
        if (dir == null) return
        val file = File(dir)
        if (file.isDirectory) {
            file.listFiles()?.forEach {
                it.delete()
            }
        }
    }

    fun delete(dir: String?, fileName: String) {
        if (dir == null) return
        val file = File(dir, fileName)
        if (file.exists()) file.delete()
    }

    /**
     * mkdir creates only the last level, so the parent directory must already exist. The absolute
     * path is returned either way.
     */
    fun createDir(directory: String, folder: String): String {
        val file = File(directory, folder)
        if (!file.exists()) {
            file.mkdir()
        }
        return file.absolutePath
    }

    fun loadJson(directory: String?, fileName: String): String? {
        val file = File(directory, fileName)
        // A missing file yields null without logging, the same result as a read failure.
        if (!file.exists()) return null
        var inputStream: InputStream? = null
        try {
            inputStream = FileInputStream(file)
            return inputStream.readBytes().toString(Charsets.UTF_8)
        } catch (e: Throwable) {
            LogHelper.error(e)
        } finally {
            try {
                inputStream?.close()
            } catch (e: Throwable) {
                LogHelper.error(e)
            }
        }
        return null
    }

    fun saveJson(directory: String?, fileName: String, json: String?) {
        if (directory == null || json == null) return
        val file = File(directory, fileName)
        var stream: OutputStream? = null
        try {
            stream = FileOutputStream(file)
            stream.write(json.toByteArray(Charsets.UTF_8))
        } catch (e: Throwable) {
            LogHelper.error(e)
        } finally {
            try {
                stream?.close()
            } catch (e: Throwable) {
                LogHelper.error(e)
            }
        }
    }

    fun saveFile(directory: String?, fileName: String, inputStream: InputStream?): File? {
        val file = createFile(directory, fileName)
        try {
            val buffer = ByteArray(BUFFER_SIZE)
            FileOutputStream(file).use { fos ->
                var byteCount = 0
                // A missing input stream is treated as end of data
                while ((inputStream?.read(buffer) ?: -1).also { byteCount = it } != -1) {
                    fos.write(buffer, 0, byteCount)
                }
                fos.flush()
                fos.close()
            }
            return file
        } catch (e: Throwable) {
            LogHelper.error(e)
        }
        return null
    }
}
