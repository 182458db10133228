/*
 * Random-access view of a text file, opened read-write and so created if missing. read appends
 * each line to a list that getLine, setLine and removeLine edit at its end, and writeLines
 * replaces the file with that list. A stack of line-start offsets backs next, previous and last.
 */
package net.obnofen.jakob.util.file;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

public class FileViewer {

    private RandomAccessFile file;
    private Stack positions;
    private long topPos;
    /**
     * Holds every line read since construction; first resets only the file position, not this
     * list.
     */
    private ArrayList lines;

    public FileViewer(String fileName) throws IOException {
        file = new RandomAccessFile(fileName, "rw");
        positions = new Stack();
        topPos = file.getFilePointer();
        lines = new ArrayList();
    }

    public void next() throws IOException {
        positions.push(new Long(topPos));
        topPos = file.getFilePointer();
    }

    public void previous() throws IOException {
        topPos = ((Long) positions.pop()).longValue();
        file.seek(topPos);
    }

    public void first() throws IOException {
        positions.clear();
        topPos = 0;
        file.seek(topPos);
    }

    /**
     * Stacks each line's start offset while reading to the end.
     */
    public void last() throws IOException {
        do {
            positions.push(new Long(topPos));
            topPos = file.getFilePointer();
        } while (read());
    }

    public void close() throws IOException {
        file.close();
    }

    public boolean read() throws IOException {
        String line = file.readLine();
        if (line != null) {
            lines.add(line);
        }
        return line != null;
    }

    public String getLine() {
        if (lines.size() > 0) {
            return (String) lines.get(lines.size() - 1);
        }
        return null;
    }

    public void setLine(String s) {
        lines.set(lines.size() - 1, s);
    }

    public void removeLine() {
        lines.remove(lines.size() - 1);
    }

    /**
     * Truncates to the text length plus one newline per line, then rewrites from offset 0; for
     * "ab" and "c" that is 3 + 2 = 5 bytes.
     */
    public void writeLines() throws IOException {
        Iterator it = lines.iterator();
        long length = 0;
        while (it.hasNext()) {
            length += ((String) it.next()).length() + 1;
        }
        file.setLength(length);
        it = lines.iterator();
        first();
        while (it.hasNext()) {
            file.writeBytes((String) it.next() + "\n");
        }
    }

}
