package com.library.utilities;

import android.content.Context;

import com.lorsavan.Log;
import com.lorsavan.SharedFunctions;
import com.library.listener.OnProgressListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

@SuppressWarnings("WeakerAccess")
public class FileUtils {
    private static final String TAG = "FILE_UTILS";
    public static final String BRASAVIA_VOLUME = "newsmemvol";

    /**
     * @param filename this method searches for a file with the given name
     *                 and returns a HashMap of all the key-values read
     *                 from the file
     * @return HashMap
     */
    public static HashMap<String, String> readDefaultConfigFile(String filename) {
        // Parsing runs on the text from readFile, so keys and values arrive with every space
        // removed and all lines joined.
        return StringUtils.getParams(readFile(filename));
    }

    /**
     * @param filename read the content of a file and remove all the spaces from it
     * @return String
     */
    public static String readFile(String filename) {
        // Only the space character is removed, and lines are already joined without separators, so
        // the lines "a = 1" and "b = 2" become "a=1b=2".
        return returnOriginalContentOfFile(filename).replaceAll(" ", "");
    }

    /**
     * @param filename String
     * @return content of a file as given
     */
    @SuppressWarnings("all")
    public static String returnOriginalContentOfFile(String filename) {
        try {
            // Any failure, including a missing file, yields an empty string rather than an
            // exception.
            BufferedReader reader = new BufferedReader(new FileReader(filename));
            String line = "";
            StringBuilder stringBuilder = new StringBuilder();

            // Lines are appended with no separator, so line breaks are dropped.
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
            reader.close();
            return stringBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * @param fileURL url of the file to be read and returned as a String
     * @return String
     */
    public static String readUrl(String fileURL) {
        BufferedReader reader = null;
        StringBuilder output = new StringBuilder();
        HttpURLConnection urlConnection = null;
        HttpURLConnection secondConnection = null;
        // Each line is given the platform separator, so a non-empty body always ends with one.
        String lineSeparator = System.getProperty("line.separator");
        try {
            urlConnection = (HttpURLConnection) new URL(fileURL).openConnection();
            // This applies to connecting only. 40000 ms is 40 seconds.
            urlConnection.setConnectTimeout(40000);
            int status = urlConnection.getResponseCode();
            // HttpURLConnection already follows redirects within one protocol, so this mostly sees
            // ones that switch protocol, such as http to https. Only one hop is followed here.
            boolean redirect = status == HttpURLConnection.HTTP_MOVED_TEMP
                    || status == HttpURLConnection.HTTP_MOVED_PERM
                    || status == HttpURLConnection.HTTP_SEE_OTHER;
            if (redirect) {
                String newUrl = urlConnection.getHeaderField("Location");
                secondConnection = (HttpURLConnection) new URL(newUrl).openConnection();
                reader = new BufferedReader(new InputStreamReader(secondConnection.getInputStream()));
            } else {
                reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            }

            String line;
            while (null != (line = reader.readLine())) {
                output.append(line).append(lineSeparator);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Null signals failure, while an empty string means the body was empty.
            return null; // Return null if exception is thrown
        } finally {
            if (null != reader) {
                try {
                    reader.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (secondConnection != null) secondConnection.disconnect();
            if (urlConnection != null) urlConnection.disconnect();
        }
        return output.toString();
    }

    /**
     * @param path absolute path of the directory to be deleted
     *             this method deletes the directory and its contents
     * @return boolean true if the directory was deleted, false otherwise
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static boolean deleteFolder(String path) {
        try {
            // Commons IO returns quietly when the directory does not exist, so a missing path also
            // yields true.
            org.apache.commons.io.FileUtils.deleteDirectory(new File(path));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * @param path path of the folder to be cleared
     *             this method is different from deleteFolder in that this method just
     *             deletes the directories inside the given path and not the given path itself.
     *             this method should be minimally used
     * @return boolean true of the given directory was cleared, false otherwise
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static boolean clearFolder(String path) {
        try {
            File file = new File(path);
            // listFiles gives null for a missing path or a non-directory, which counts as cleared.
            // Failed deletions of individual children are not reported, so true means only that
            // nothing threw.
            File[] files = file.listFiles();
            if (files != null) {
                if (files.length > 0) {
                    for (File f : files) {
                        if (f.isFile()) {
                            deleteFile(f.getPath());
                        } else {
                            deleteFolder(f.getPath());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * @param directory - the directory to find size of
     *                  this method finds the size of the directory whose path is specified
     * @return long - the size of the directory
     */
    public static long getSizeOfDirectory(File directory) {
        long size = 0;
        try {
            // Commons IO throws on a missing path or a non-directory. That collapses to 0, the
            // same result as an empty directory.
            size = org.apache.commons.io.FileUtils.sizeOfDirectory(directory);
        } catch (Exception e) {
            return 0L;
        }
        return size;
    }

    /**
     * @param file - the file to find size of
     *             this method finds the size of the file whose path is specified
     * @return long - the size of the file
     */
    public static long getSizeOfFile(File file) {
        long size = 0;
        if (file.exists()) {
            size = file.length();
        }
        return size;
    }

    /**
     * @param bytes - bytes to convert to mb
     *              this deterministically converts bytes to mb
     * @return long - bytes converted to mb
     */
    public static long getSizeInMegabytes(long bytes) {
        // Decimal megabytes, truncated: 1,999,999 bytes gives 1 and 999,999 gives 0.
        return bytes / 1000000L;
    }

    /**
     * @param path - path of the directory to check emptyness
     *             this method checks if a directory is empty
     */
    public static boolean isEmpty(String path) {
        try {
            File dir = new File(path);
            File[] files = dir.listFiles();
            // For a missing path or a regular file, files is null and the exception path returns
            // false, so those count as not empty.
            return files.length == 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * deletes a file
     *
     * @param filename file to be deleted
     * @return boolean
     */
    public static boolean deleteFile(String filename) {
        File file = new File(filename);
        if (file.exists()) {
            // A non-empty directory cannot be removed this way. False covers both an absent path
            // and a failed delete.
            return file.delete();
        }
        return false;
    }

    /**
     * @param path path of directory to be made
     * @return boolean
     */
    public static boolean mkDir(String path) {
        File file = new File(path);
        // An existing path counts as success even when it is a regular file.
        if (file.exists()) {
            return true;
        }
        return file.mkdirs();
    }

    /**
     * @param filepath - the path of the file to save to
     * @param fileURL  - the url of the file to download
     * @return boolean
     */
    public static boolean downloadFile(String filepath, String fileURL, boolean timeout) {
        return downloadFile(filepath, fileURL, timeout, null);
    }

    /**
     * @param filepath - the path of the file to save to
     * @param fileURL  - the url of the file to download
     * @return boolean
     */
    public static boolean downloadFile(String filepath, String fileURL, boolean timeout, OnProgressListener onProgressListener) {
        int count;
        int readBytes = 0;
        boolean returnValue = false;
        HttpURLConnection httpURLConnection = null;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            // Any previous copy at the target is removed before fetching, so the old content is
            // gone before any byte arrives.
            forceDelete(filepath);
            fileURL = StringUtils.addProtocolDefault(fileURL);
            URL url = new URL(fileURL);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            // Without the flag, the platform's default connect timeout applies.
            if (timeout) {
                httpURLConnection.setConnectTimeout(40000);
            }
            httpURLConnection.connect();

            // getting file length
            int lengthOfFile = httpURLConnection.getContentLength();

            // input stream to read file
            inputStream = httpURLConnection.getInputStream();

            // Output stream to write file
            fileOutputStream = new FileOutputStream(filepath);

            byte[] data = new byte[4096];

            while ((count = inputStream.read(data)) != -1) {
                readBytes += count;
                if (onProgressListener != null && lengthOfFile > 0) {
                    // Percent of the reported length, rounded up. For example, 4096 of 10000 bytes
                    // gives 40.96, reported as 41.
                    onProgressListener.onProgressUpdate((int) Math.ceil(((float) readBytes / lengthOfFile) * 100));
                }
                fileOutputStream.write(data, 0, count);
            }
            // Set only after the whole stream was copied. Later close failures do not change it.
            returnValue = true;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The output file is closed before the input stream.
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                // closing failures are ignored
            }
            // This sits outside the close try, so it runs even when a close throws.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return returnValue;
    }

    public static void printDirectoryContent(File dir) {
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    // Recurses into each subdirectory, so output depth follows the nesting of the
                    // tree.
                    Log.log(TAG, "PATH: " + file.getPath() + " SIZE: " + file.length());
                    if (file.isDirectory()) {
                        printDirectoryContent(file);
                    }
                }
            }
        }
    }

    /**
     * @param path - the path of the file to write to
     * @return - boolean
     * this method determines whether a file exists or not
     */
    public static boolean exists(String path) {
        File file = new File(path);
        return file.exists();
    }

    public static boolean zipIsValid(File zipFile) {
        boolean valid = false;
        ZipFile zipFile1 = null;
        try {
            // Valid means only that the archive's central directory could be opened. Entries are
            // not read or checked.
            zipFile1 = new ZipFile(zipFile);
            valid = true;
        } catch (Exception ignored) {
        } finally {
            if (zipFile1 != null) {
                try {
                    zipFile1.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return valid;
    }

    /**
     * @param path the path of the folder to be deleted
     *             this method forcefully deletes a folder and all of its content
     */
    public static void forceDelete(String path) {
        forceDelete(new File(path));
    }

    /**
     * @param path the path of the folder to be deleted
     *             this method forcefully deletes a folder and all of its content
     */
    public static void forceDelete(File path) {
        try {
            // A null or missing path is a no-op. Commons IO removes files and whole directory
            // trees alike.
            if (path != null && path.exists()) {
                org.apache.commons.io.FileUtils.forceDelete(path);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param path the path of the folder to be created
     *             this method check if the given folder exists. it not, it creates it
     */
    public static void forceMkdir(String path) {
        try {
            // An existing path, even a regular file, is left as is. Errors are only printed.
            if (!new File(path).exists()) {
                org.apache.commons.io.FileUtils.forceMkdir(new File(path));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param inputStream the stream to copied to a file
     * @param filepath    the path of the file to be created
     *                    this method saves an input stream to a file
     */
    public static void copyInputStreamToFile(InputStream inputStream, String filepath) {
        try {
            // Commons IO creates missing parent directories and overwrites an existing file.
            org.apache.commons.io.FileUtils.copyInputStreamToFile(inputStream, new File(filepath));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param filepath    the path of the file to be changed the permission of
     * @param permissions the permissions to be set for the file
     *                    this method changes the permissions of the file
     *                    located in the given filepath
     */
    public static void changePermissionOn(String filepath, String permissions) {
        try {
            // Arguments are passed as an array, so no shell splits a path containing spaces. exec
            // returns once the process starts, and chmod's result is not observed.
            String[] command = {"chmod", permissions, filepath};
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param zipFile the zip file to be checked
     * @param file    the file to looked for in the zip file
     * @return boolean - true if the zip file contains the given file, false otherwise
     */
    public static boolean zipContainsFile(String zipFile, String file) {
        ZipFile zipFileAsFile;
        boolean found = false;
        if (new File(zipFile).exists()) {
            try {
                zipFileAsFile = new ZipFile(zipFile);
                // Entry names must match exactly, including any directory prefix such as
                // "dir/a.txt".
                ZipEntry zipEntry = zipFileAsFile.getEntry(file);
                if (zipEntry != null) {
                    found = true;
                }
                zipFileAsFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return found;
    }

    /**
     * @param filename - the file to be read
     * @param context  - the current context from which to get the asset
     * @return String
     * this method returns the content of a file from the given context
     */
    public static String readAssetFile(Context context, String filename) {

        InputStream inputStream = null;
        byte[] size = null;
        try {
            // open the file for reading
            inputStream = context.getAssets().open(filename);

            // get the size of the file
            size = new byte[inputStream.available()];

            int length = inputStream.read(size);

            Log.log(TAG, "asset length = " + length);

        } catch (IOException e) {
            // print out exception message
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // size stays null only when opening the asset failed. The bytes are decoded with the
        // platform default charset.
        if (size != null) {
            // return the string
            return new String(size);
        }

        // return an empty string
        return "";
    }

    /**
     * @param directoryToTraverse the directory to traverse
     * @return String - the path of the db file
     * this method traverses a directory and returns the path of the db file
     */
    public static String traverseDirectoryAndReturnDatabaseFile(File directoryToTraverse) {
        // Depth-first search where the first match in listing order wins; that order is
        // unspecified. Any name ending in "db" matches, such as "x.db" or "mydb". An empty string
        // means no match.
        String pathToDatabase = "";
        if (directoryToTraverse.exists()) {
            File[] files = directoryToTraverse.listFiles();
            if (files == null) {
                return pathToDatabase;
            }
            for (File file : files) {
                if (file.isDirectory()) {
                    String nestedPath = traverseDirectoryAndReturnDatabaseFile(file);
                    if (!nestedPath.isEmpty()) {
                        pathToDatabase = nestedPath;
                        break;
                    }
                } else {
                    String filePath = file.getAbsolutePath();
                    if (filePath.endsWith("db")) {
                        pathToDatabase = filePath;
                        break;
                    }
                }
            }
        }
        return pathToDatabase;
    }

    public static boolean serializeObject(Object object, String path) {
        boolean result = false;
        try {
            File file = new File(path);
            if (file.exists()) {
                // An existing target, even a directory, is removed so the stream can be created at
                // that path.
                forceDelete(path);
            }
            FileOutputStream fileOutputStream = new FileOutputStream(path);
            try {
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
                objectOutputStream.writeObject(object);
                objectOutputStream.close();
            } finally {
                fileOutputStream.close();
            }
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static Object deSerializeObject(String path) {
        Object o = null;
        try {
            FileInputStream fileInputStream = new FileInputStream(path);
            try {
                ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
                // Returns null when reading fails or the stored class is not available. Callers must
                // cast the result.
                o = objectInputStream.readObject();
                objectInputStream.close();
            } finally {
                fileInputStream.close();
            }
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return o;
    }

    public static void unZip(Context context, String zipFile, String searchedFile) throws IOException {
        // Both names are resolved relative to the app's files directory.
        String filesDirPath = SharedFunctions.getFilesDirPath(context);
        InputStream is = new FileInputStream(filesDirPath + File.separator + zipFile);
        ZipInputStream zis = new ZipInputStream(is);
        byte[] buffer = new byte[1024];
        int count;
        ZipEntry entry;

        try {
            while ((entry = zis.getNextEntry()) != null) {
                // Only the searched entry is written; the others are skipped.
                if (!entry.getName().equals(searchedFile))
                    continue;
                FileOutputStream fout = new FileOutputStream(filesDirPath + File.separator + searchedFile);
                try {
                    // writing
                    while ((count = zis.read(buffer)) > 0) {
                        fout.write(buffer, 0, count);
                    }
                } finally {
                    fout.close();
                }
            }
        } finally {
            //Close streams
            zis.close();
        }
    }


    /**
     * @param path      the absolute path to the file being written to
     * @param toBeWrote the string to be written to the file
     * @return boolean
     */
    public static boolean write(String path, String toBeWrote) {
        boolean succeeded = false;
        try {
            File file = new File(path);
            // The old file is deleted first. Commons IO then writes with the platform default
            // charset and creates missing parent directories.
            if (file.exists()) {
                forceDelete(file);
            }
            org.apache.commons.io.FileUtils.write(file, toBeWrote);
            succeeded = true;
        } catch (IOException e) {
            // write failed, false is returned
        }
        return succeeded;
    }

    /**
     * @param filename - file to be read
     * @param activity - current activity
     * @return String
     */

    public static String readFileFromAssets(final String filename, final Context activity) {
        // This behaves like readAssetFile without the length log. An empty string means the asset
        // could not be opened.
        byte[] size = null;
        try {
            InputStream inputStream = activity.getAssets().open(filename);
            // get the size of the file
            size = new byte[inputStream.available()];

            inputStream.read(size);

            // close the stream
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (size != null) {
            return new String(size);
        }

        return "";
    }
}
