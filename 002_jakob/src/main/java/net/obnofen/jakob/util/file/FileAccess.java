/*
 * Reads and edits a text file line by line. Each method opens its own FileViewer (or an appending
 * FileWriter), walks the file and closes it, so nothing stays open between calls. Edits collect
 * all lines, change that list, then rewrite the whole file.
 */
package net.obnofen.jakob.util.file;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class FileAccess {

    private String fileName;
    private boolean isLocked = false;

    public FileAccess(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    private boolean debug = false;

    /**
     * Append mode keeps existing content and creates a missing file; closing the writer is what
     * flushes the line.
     */
    public void addLine(String line) throws IOException {
        FileWriter file = new FileWriter(fileName, true);
        BufferedWriter w = new BufferedWriter(file);
        w.write(line + "\n");
        w.close();
        if (debug) {
            System.out.println("Wrote to file '" + fileName + "' : " + line);
        }
    }

    /**
     * Every equal line is replaced, not just the first; reading to the end first is what lets
     * writeLines keep the whole file.
     */
    public void changeLine(String orig, String changedLine) throws IOException {
        FileViewer fv = new FileViewer(fileName);
        fv.first();
        while (fv.read()) {
            if (fv.getLine().equals(orig)) {
                fv.setLine(changedLine);
            }
        }
        fv.writeLines();
        fv.close();
    }

    /**
     * Every equal line goes, e.g. lines a, b, a with "a" leave only b.
     */
    public void removeLine(String line) throws IOException {
        FileViewer fv = new FileViewer(fileName);
        fv.first();
        while (fv.read()) {
            if (fv.getLine().equals(line)) {
                fv.removeLine();
            }
        }
        fv.writeLines();
        fv.close();
    }

    /**
     * A line matches when it starts with matchString; the last such line wins, or null if none
     * matches.
     */
    public String getMatchedLine(String matchString) throws IOException {
        String result = null;
        FileViewer fv = new FileViewer(fileName);
        fv.first();
        while (fv.read()) {
            if (fv.getLine().indexOf(matchString) == 0) {
                result = fv.getLine();
            }
        }
        fv.close();
        return result;
    }

    /**
     * Null for an empty file.
     */
    public String getLastLine() throws IOException {
        String result = null;
        FileViewer fv = new FileViewer(fileName);
        fv.last();
        result = fv.getLine();
        fv.close();
        return result;
    }

    public ArrayList getAllLines() throws IOException {
        ArrayList result = new ArrayList();
        FileViewer fv = new FileViewer(fileName);
        fv.first();
        while (fv.read()) {
            result.add(fv.getLine());
        }
        fv.close();
        return result;
    }

}
