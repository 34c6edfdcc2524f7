package com.teltavo.utils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.apache.tools.ant.DirectoryScanner;

/**
 * Helper class with static library methods for IO tasks
 */
public final class IOHelper {

    private IOHelper() {

    }

    /**
     * Each File is built from a path relative to baseDirectory, without baseDirectory prepended.
     */
    public static List<File> directoryScanner(String baseDirectory, String pattern) {
        List<File> files = new ArrayList<File>();
        List<String> includedFiles = pathDirectoryScanner(baseDirectory, pattern);
        for (String includedFile : includedFiles) {
            files.add(new File(includedFile));
        }
        return files;
    }

    /**
     * Falls back to the UNC form when the local base directory is missing. Matching is
     * case-sensitive, and only files are returned, as paths relative to the base.
     */
    public static List<String> pathDirectoryScanner(String baseDirectory, String pattern) {
        String startingDirectory = baseDirectory;
        File dir = new File(startingDirectory);
        if (!dir.exists()) {
            startingDirectory = FileHelper.getUNCpath(startingDirectory);
        }

        // create Ant file searcher and add configured directory and patterns
        String[] includes = { pattern };
        DirectoryScanner ds = new DirectoryScanner();
        ds.setIncludes(includes);
        ds.setBasedir(startingDirectory);
        ds.setCaseSensitive(true);

        // execute the scan
        ds.scan();
        return Arrays.asList(ds.getIncludedFiles());
    }

    /**
     * Utility method to create a file from a string.
     * 
     * @param inputSource
     *            The string source
     * @return The appropriate file instance for the source.
     * @throws FileNotFoundException
     * @throws MalformedURLException
     */
    public static File createFile(String inputSource) throws FileNotFoundException, MalformedURLException {
        File file = null;

        // Null or empty input throws FileNotFoundException.
        if (inputSource != null && !inputSource.equals("")) {
            // FileUtils.toFile decodes %-escapes in the URL.
            if (inputSource.startsWith("file:/")) {
                // file: URL
                URL url = new URL(inputSource);
                file = FileUtils.toFile(url);
            } else {
                // local file path

                // On Windows, strip the leading slash so that paths like "/C:/dir/file" work
                String tempFilename = inputSource;
                // Here the check is for "Windows", not "Win" as in FileHelper.
                if (System.getProperty("os.name").contains("Windows")) {
                    if (tempFilename.charAt(0) == '/') {
                        tempFilename = tempFilename.substring(1);
                    }
                }

                file = new File(tempFilename);
            }

            if (!file.exists()) {
                throw new FileNotFoundException("File Not found: " + inputSource);
            }
            return file;
        }
        throw new FileNotFoundException("Input File cannot be empty");
    }

    /**
     * Utility method to create a file or files from a string path instance
     * 
     * @param path
     *            pathName for file
     * @return The list of File objects found under path
     * @throws FileNotFoundException
     * @throws MalformedURLException
     */
    public static List<File> createFiles(String path) throws FileNotFoundException, MalformedURLException {
        List<File> files = new ArrayList<File>();
        if (path != null && !path.equals("")) {
            if (!path.startsWith("file:/")) {
                // The last '/' is used if present; '\' only when there is no '/' at all.
                int indexOfLastSlash = path.lastIndexOf('/');

                if (indexOfLastSlash == -1) {
                    indexOfLastSlash = path.lastIndexOf("\\");
                }

                // File path cannot be specified so that the last character
                // is a slash "/"
                if ((indexOfLastSlash + 1) == path.length()) {
                    throw new FileNotFoundException("File Not found: " + path);
                }

                String filePart = path.substring(indexOfLastSlash + 1);
                // check if this a patten expression,if yes find all matched
                // files
                // Otherwise, return the excaxt file instance
                if (-1 != filePart.indexOf('*')) {
                    String dirPath = indexOfLastSlash == -1 ? "." : path.substring(0, indexOfLastSlash);
                    File dir = new File(dirPath);
                    if (!dir.exists()) {
                        throw new FileNotFoundException("Directory Not found: " + dirPath);
                    }
                    FileFilter fileFilter = new WildcardFileFilter(filePart);
                    // listFiles returns null when dir is not a directory or cannot be read; that
                    // gives an empty list. Wildcard matching is case-sensitive by default.
                    File[] matchedFiles = dir.listFiles(fileFilter);
                    if (matchedFiles != null) {
                        files.addAll(Arrays.asList(matchedFiles));
                    }
                } else {
                    File file = createFile(path);
                    files.add(file);
                }
            } else {
                files.add(createFile(path));
            }
            return files;
        }

        // Null or empty here throws IllegalArgumentException, not FileNotFoundException as in
        // createFile.
        throw new IllegalArgumentException("Input File path cannot be empty");
    }

    public static List<File> createFiles(Set<String> paths) throws FileNotFoundException, MalformedURLException {

        // The first path that fails aborts the whole call.
        List<File> files = new ArrayList<File>(paths.size());
        for (String source : paths) {
            files.addAll(createFiles(source));
        }

        return files;
    }

    /**
     * Utility method to get the file Name with out suffix.
     * 
     * @param path
     *            pathName for file
     * @return file name without suffix
     */
    public static String getPrefixName(String path) {
        // Text before the first dot of the last platform-separated component: "a.tar.gz" gives
        // "a", ".rc" gives "", and no dot gives null.
        String subPath = path.substring(path.lastIndexOf(File.separatorChar) + 1, path.length());
        int indexOf = subPath.indexOf('.');
        if (indexOf == -1) {
            return null;
        }
        return subPath.substring(0, indexOf);
    }
}
