/*
 * Tracks the byte ranges, called sections, of a multi-part download and stores them in a hidden
 * file named "." + fileName + ".dltmp" in the given directory. The file holds the total size as a
 * long, followed by three longs per section in id order: start, end and bytes written. load and
 * tryLoad read the file back, saveSections rewrites it, and isFinished checks the in-memory
 * sections for completion. Sections are keyed by ids 0 to sectionCount - 1 in a ConcurrentHashMap,
 * which allows iteration during concurrent updates.
 */
package com.tencent.mtt.browser.download.task;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SectionCache {

    /**
     * Keyed by section id. A successful tryLoad swaps in a whole new map instead of changing this
     * one.
     */
    Map<Integer, Section> sections = new ConcurrentHashMap<Integer, Section>();
    /**
     * Set to -1 at the start of load and replaced by the stored header when that read succeeds; a
     * successful tryLoad also sets it.
     */
    protected long totalSize = 0;

    /**
     * Set by load, setFileName or a successful tryLoad; saveSections does nothing while it is
     * null.
     */
    protected File cacheFile;

    public SectionCache() {
    }

    public Section getSection(int sectionId) {
        return sections.get(sectionId);
    }

    /**
     * Creates a section with start 0 and end -1, replacing any section with the same id. With
     * written at 0, start + written (0) is already past end, so isFinished counts it as done until
     * setEnd widens it.
     */
    public Section createSection(int sectionId) {

        Section section = new Section(sectionId);
        section.start = 0;
        section.end = -1;
        section.position = 0;

        sections.put(sectionId, section);

        return section;
    }

    /**
     * True only if every section has written past its end and at least one section reaches
     * totalSize - 1. With totalSize 200, sections [0,99] and [100,199] each written 100 both reach
     * end + 1, and the second ends at 199, so the result is true. An empty map returns false,
     * since no section reaches the last byte.
     */
    public boolean isFinished(long totalSize) {

        boolean finished = true;
        boolean bHasLast = false;
        Collection<Section> coll = sections.values();

        for (Section section : coll) {

            if (section.start + section.written <= section.end)
                finished = false;

            if (section.end >= totalSize - 1)
                bHasLast = true;
        }

        return finished && bHasLast;
    }

    public void clear(boolean deleteFile) {
        if (deleteFile)
            deleteCacheFile();

        sections.clear();
    }

    /**
     * Writes the header and then sections 0 to sectionCount - 1, starting at offset 0 of the cache
     * file; ids missing from the map write nothing. Any I/O error is swallowed, leaving whatever
     * was written so far.
     */
    public void saveSections(  long totalSize,   int sectionCount) {

        if (cacheFile == null)
            return;

        // The file is created if absent; if creation fails, nothing is saved.
        if (!cacheFile.exists()) {
            try {
                cacheFile.createNewFile();
            } catch (IOException ex) {
                return;
            }
        }

        RandomAccessFile rf = null;
        try {
            if (cacheFile != null && cacheFile.exists())
                rf = new RandomAccessFile(cacheFile, "rw");
            if (rf == null)
                return;

            rf.seek(0);
            rf.writeLong(totalSize);

            for (int i = 0; i < sectionCount; i++) {
                Section section = sections.get(i);

                if (section != null)
                    section.write(rf);

            }
        } catch (Exception e) {

        } finally {
            if (rf != null) {
                try {
                    rf.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * The leading dot hides the file on Unix-like systems; for example, directory dir and name
     * a.zip give dir/.a.zip.dltmp.
     */
    protected File getTempFile( String path,  String fileName) {
        return new File(path, "." + fileName + ".dltmp");
    }

    /**
     * Reads the header and sectionCount sections, creating the file first if it is absent. A
     * freshly created file is empty, so the first readLong throws and the failure path runs. On
     * any read failure, clear(true) deletes the file and empties the map. Exceptions from creating
     * or opening the file propagate to the caller instead.
     */
    public void load( String path,  String fileName,   int sectionCount) throws IOException {

        boolean success = false;
        totalSize = -1;

        cacheFile = getTempFile(path, fileName);
        if (!cacheFile.exists()) {
            cacheFile.createNewFile();
        }

        if (cacheFile != null) {
            RandomAccessFile rf = new RandomAccessFile(cacheFile, "r");

            try {
                if (cacheFile != null) {
                    totalSize = rf.readLong();

                    for (int i = 0; i < sectionCount; i++) {
                        Section section = new Section(i);
                        section.read(rf);
                        sections.put(i, section);
                    }

                    success = true;
                }
            } catch (Exception e) {
            } finally {
                if (rf != null) {
                    try {
                        rf.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        if (!success) {
            clear(true);
        }
    }

    protected void deleteCacheFile() {
        deleteFile(cacheFile);
    }

    public void deleteFile(File file) {
        if (file != null && file.exists())
            file.delete();
    }

    /**
     * Valid when the map holds exactly sectionCount entries and none ends past totalSize - 1; with
     * totalSize 100, a section ending at 100 fails.
     */
    protected boolean checkSections(  long totalSize,   int sectionCount) {
        if (sections == null || sections.size() != sectionCount)
            return false;

        boolean valid = true;
        for (int i = 0; i < sectionCount; i++) {
            Section section = sections.get(i);

            if (section != null) {
                if (section.end > totalSize - 1) {
                    valid = false;
                    break;
                }
            }
        }

        return valid;
    }

    /**
     * Reads the cache file into temporary state. The sections, the stored total size and the file
     * are committed only if the read succeeds and passes the same checks as checkSections against
     * the given totalSize. On failure, including a missing file, the current sections and file are
     * left as they were.
     */
    public boolean tryLoad(   String path,   String fileName,  long totalSize,   int sectionCount) {

        boolean success = true;

        Map<Integer, Section> temp_sections = new ConcurrentHashMap<Integer, Section>();
        long temp_total_size = 0;

        File tempCacheFile = getTempFile(path, fileName);

        if (tempCacheFile != null && tempCacheFile.exists()) {
            RandomAccessFile rf = null;

            try {
                rf = new RandomAccessFile(tempCacheFile, "r");
            } catch (FileNotFoundException e) {
                success = false;
            }

            if (rf != null) {
                try {
                    // Section ends are validated against the totalSize argument below; this stored
                    // value only becomes the new totalSize on success.
                    temp_total_size = rf.readLong();

                    if (success) {
                        for (int i = 0; i < sectionCount; i++) {
                            Section section = new Section(i);
                            section.read(rf);
                            temp_sections.put(i, section);
                        }
                    }
                } catch (Exception e) {
                    success = false;
                } finally {
                    if (rf != null) {
                        try {
                            rf.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        } else {
            success = false;
        }

        {
            if ((temp_sections == null || temp_sections.size() != sectionCount)) {
                success = false;
            } else {
                for (int i = 0; i < sectionCount; i++) {
                    Section section = temp_sections.get(i);

                    if (section != null) {
                        if (section.end > totalSize - 1) {
                            success = false;
                            break;
                        }
                    }
                }
            }
        }

        if (success) {
            sections = temp_sections;
            this.totalSize = temp_total_size;
            cacheFile = tempCacheFile;
        }

        return success;
    }

    public int getSectionCount() {
        return sections.size();
    }

    public long getTotalSize() {
        return totalSize;
    }

    
    /**
     * Points the cache at a new file without reading it. Sections in memory are kept, and the next
     * saveSections writes to the new file.
     */
    public void setFileName( String path,  String fileName)
    {
        cacheFile = getTempFile(path, fileName);
    }
    
    /**
     * One byte range from start to an inclusive end. It also records how many bytes have been
     * written and the next write position.
     */
    public static class Section {

        public long start;
        public int sectionId = -1;
        public long position;
        public long written;
        /**
         * Package-private; classes outside the package change it through setEnd.
         */
        long end;

        protected Section(int sectionId) {
            this.sectionId = sectionId;
        }

        public void setEnd(long end) {
            this.end = end;
        }

        public long getEnd() {
            return end;
        }

        /**
         * written is clamped to the range length end - start + 1, so start 0, end 99 and written
         * 120 stores 100.
         */
        public void write(DataOutput d) throws IOException {

            d.writeLong(start);
            d.writeLong(end);

            if (written > (end - start + 1))
                d.writeLong(end - start + 1);
            else
                d.writeLong(written);
        }

        /**
         * position is rebuilt as start + written, so a section resumes right after its saved
         * bytes; start 100 with written 40 resumes at 140.
         */
        public void read(DataInput d) throws IOException {
            start = d.readLong();
            end = d.readLong();
            written = d.readLong();

            position = start + written;
        }

        /**
         * Done once position passes the inclusive end; with end 99, a section is done at position
         * 100.
         */
        public boolean isDone() {
            return position > end;
        }

        /**
         * Always false, so no section is ever reported as splittable.
         */
        public boolean canSplit() {
            return false;
        }

        /**
         * len prints end - start, which is one less than the inclusive byte count.
         */
        @Override
        public String toString() {
            StringBuffer buffer = new StringBuffer();
            buffer.append("sectionId=").append(sectionId).append(",")
                    .append("startPos=").append(start).append(",")
                    .append("endPos=").append(end).append(",")
                    .append("currentPos=").append(position).append(",")
                    .append("len=").append(end - start).append("writePos=")
                    .append(written);

            return buffer.toString();

        }
    }

}
