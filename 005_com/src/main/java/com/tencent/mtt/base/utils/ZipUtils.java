/*
 * Extracts zip archives to disk. unzipFile opens the archive and passes its stream to
 * unzipFiltered, which walks every entry, optionally keeping only the one whose full name matches,
 * and recreates files and directories under the target directory. Each target path there and in
 * unzipEntry goes through resolveEntryFile, which throws when an entry name resolves outside the
 * target; unzipFiltered turns that, like any failure, into a false result. extractLibs instead
 * copies matching entries flat into one directory by base name, reporting the files it writes
 * through the caller's list.
 */
package com.tencent.mtt.base.utils;

import com.tencent.common.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ZipUtils {
	private static CRC32 crc = new CRC32();
	private static ZipFile zipFile = null;
	
    /**
     * Returns false when the archive file can't be opened; otherwise returns whatever
     * unzipFiltered reports.
     */
    public static boolean unzipFile(File zipFile, File targetPath, String fileNameInZip) {
		InputStream in = null;
        try {
            in = new FileInputStream(zipFile);
            return unzipFiltered(in, targetPath, fileNameInZip);
        } catch (FileNotFoundException e) {
        } finally {
            if (in != null) {
                try { in.close(); } catch (IOException e) {}
            }
        }
        return false;
    }

    /**
     * A null filter makes unzipFiltered extract every entry; the caller's stream is closed when
     * extraction ends.
     */
    public static boolean unzipStream(InputStream in, File targetPath) {
        return unzipFiltered(in, targetPath, null);
    }

    /**
     * Copies the bytes of one entry from in, which must be positioned at that entry, to its
     * resolved path, and closes in. Unlike unzipFiltered, it creates no parent directories for a
     * file entry, so they must already exist.
     */
    public static void unzipEntry(ZipEntry entry, InputStream in, File targetPath) throws IOException {
        BufferedInputStream bin = null;
        BufferedOutputStream bout = null;
        try {
            if (entry.isDirectory()) {
                resolveEntryFile(targetPath, entry.getName()).mkdirs();
                return;
            }
            bin = new BufferedInputStream(in);
            File outputFile = resolveEntryFile(targetPath, entry.getName());
            bout = new BufferedOutputStream(new FileOutputStream(outputFile));

            byte[] buf = new byte[4096];
            int len;
            while ((len = bin.read(buf)) != -1) {
                bout.write(buf, 0, len);
            }
            bout.flush();
        } finally {
            FileUtils.closeQuietly(bin);
            FileUtils.closeQuietly(bout);
        }
    }

    /**
     * Returns true only when the whole stream was read without any exception; on false, files
     * written before the failure stay on disk. The filter compares the full entry name, so
     * "lib/a.so" matches but "a.so" does not, and directory entries are created even when a filter
     * is given.
     */
    public static boolean unzipFiltered(InputStream in, File targetPath, String filterFileName) {
        boolean ok = false;
        ZipInputStream zin = null;
        try {
            zin = new ZipInputStream(new BufferedInputStream(in));
            ZipEntry ze;
            while ((ze = zin.getNextEntry()) != null) {
                if (!ze.isDirectory()) {
                    if (filterFileName != null && !filterFileName.equals(ze.getName())) {
                        continue;
                    }

	                File outputFile = resolveEntryFile(targetPath, ze.getName());
	                File parentFile = outputFile.getParentFile();
	                // Needed because an archive may list a file before its directory entry, or
	                // have no directory entries at all.
	                parentFile.mkdirs();
	                FileOutputStream fout = new FileOutputStream(outputFile, false);

	                byte[] buf = new byte[32*1024];
	                int len;
	                try {
	                	// read returns -1 at the end of the current entry, not of the archive, so
	                	// the outer loop then moves on to the next entry.
	                	while((len = zin.read(buf)) != -1) {
			                fout.write(buf, 0, len);
	                	}
	                } catch(IOException ex) {
	                	throw ex;
	                } finally {
            			try {
            				fout.close();
            			}catch (Exception ex) {
            				throw ex;
            			}
	                }
                } else {
                    File newDir = resolveEntryFile(targetPath, ze.getName());
                    newDir.mkdirs();
                }
            }
            ok = true;
        }
        catch (Exception e) {
        }
        finally {
            try {
                // Closing the zip stream also closes the stream passed in.
                zin.close();
            }
            catch (IOException e) {
            }
        }
        return ok;
    }
    
    /**
     * Compares canonical paths: with target /data/x and entry "../y", path is /data/y, which lacks
     * the prefix "/data/x/", so it throws. Appending the separator keeps /data/xy from counting as
     * inside /data/x, and the equality check admits a name resolving to the target itself.
     */
    private static File resolveEntryFile(File targetPath, String entryName) throws IOException {
        File file = new File(targetPath, entryName);
        String base = new File(targetPath, ".").getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!path.equals(base) && !path.startsWith(prefix)) {
            throw new IOException("Zip entry outside target directory: " + entryName);
        }
        return file;
    }

    /**
     * Returns false when the archive is missing or any IO step fails; files already written stay
     * in soDir. Entries sharing a base name overwrite each other, the last one winning.
     */
    public static boolean extractLibs(String path, String soDir, boolean debugMode, List<File> out) {
        ZipInputStream zin = null;
        try {
            File zipFile = new File(path);
            if (!zipFile.exists()) return false;

            zin = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry ze;
            while ((ze = zin.getNextEntry()) != null) {
                if (!ze.isDirectory()) {
                    // 非debugMode时只拷贝so文件
                    String name = ze.getName();
                    // Matches any name ending in "so" or "SO", not only ".so"; mixed case such as
                    // "So" is skipped.
                    boolean isOk = Pattern.compile(".*(SO|so)$").matcher(name).matches();
                    if(isOk || debugMode) {
                        // Keeps the text after the last platform separator; with '/' as separator,
                        // "lib/armeabi/libx.so" becomes "libx.so".
                        String subName = name.substring(name.lastIndexOf(File.separatorChar) + 1, name.length());

                        File outputFile = new File(soDir + File.separatorChar + subName);

                        if(!outputFile.exists())
                            outputFile.createNewFile();
                        
                        FileOutputStream fout = new FileOutputStream(outputFile);

                        byte[] buf = new byte[512 * 1024];//512K
                        int len;

                        // The file is added before its bytes are written, so after a failure the
                        // list can hold a partly written file.
                        if(out != null)
                            out.add(outputFile);

                        try {
                            while ((len = zin.read(buf)) != -1) {
                                fout.write(buf, 0, len);
                            }
                            fout.flush();
                        } finally {
                            fout.close();
                        }
                    }
                }
            }
        }
        catch (IOException e) {
            return false;
        }
        finally {
            if (zin != null) {
                try { zin.close(); } catch (IOException e) { }
            }
        }
        return true;
    }
}
