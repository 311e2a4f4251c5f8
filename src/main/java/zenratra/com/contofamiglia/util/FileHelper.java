/*
 * Handles file I/O for the app: copying files, reading and writing whole text files through
 * TextEncoding, keeping a timestamped log, and storing one serialized DatiContainer. The log and
 * data files live in the app's private storage. Their names come from the app_name resource with
 * spaces turned to underscores. Reads of those private files go through leggiByteStream, which
 * returns boxed Byte[]; convertToArrayPrimitive unboxes the bytes before they are decoded or
 * deserialized. A missing file is absorbed as null, which getLog turns into "" and getDati turns
 * into a fresh DatiContainer.
 */
package zenratra.com.contofamiglia.util;

import android.annotation.SuppressLint;
import android.content.Context;

import zenratra.com.contofamiglia.R;
import zenratra.com.contofamiglia.types.DatiContainer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FileHelper {

    /**
     * Deletes any existing dest first, so a failed delete stops the copy before source is opened.
     * The streams are closed on success and on failure alike.
     */
    public static void copy(Context ctx, File source, File dest) throws Exception {
        if (dest.exists()) {
            if (!dest.delete()) {
                throw new Exception(ctx.getResources().getString(R.string.err_delete_file));
            }
        }
        try (FileInputStream sourceStream = new FileInputStream(source);
             FileOutputStream destStream = new FileOutputStream(dest)) {

            FileChannel sourceChannel = sourceStream.getChannel();
            FileChannel destChannel = destStream.getChannel();

            // The transfer runs from offset 0 for the source's size as read at the moment of the
            // call.
            sourceChannel.transferTo(0, sourceChannel.size(), destChannel);
        }
    }

    /**
     * An empty path returns "" without touching the filesystem. Otherwise the buffer is sized from
     * File.length() cast to int and filled by a single read, and the decoded text is trimmed.
     */
    public static String leggiBodyFile(String _filePath) throws Exception {
        String ret = "";
        FileInputStream in = null;
        try {
            if (_filePath.length() > 0) {
                File file = new File(_filePath);
                int fileLeng = (int) file.length();

                in = new FileInputStream(_filePath);

                byte[] contentReceived = new byte[fileLeng];
                int letti = in.read(contentReceived);

                // For a zero-byte file the buffer has length 0 and read returns 0, so the result
                // stays "".
                if (letti > 0) {
                    ret = TextEncoding.GetString(contentReceived).trim();
                }
            }
        } finally {
            // A failure while closing is swallowed, so it cannot replace the returned text or an
            // exception already in flight.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return (ret);
    }


    /**
     * FileOutputStream opened without append truncates, so the body replaces any earlier content.
     * An empty path writes nothing. Only FileNotFoundException is rewrapped with the localized
     * message and the path; other IOExceptions propagate unchanged.
     */
    public static void salvaBodyFile(Context ctx, String _filePath, String _body) throws Exception {
        FileOutputStream out = null;
        try {
            if (_filePath.length() > 0) {
                out = new FileOutputStream(_filePath);
                byte[] bodyBytes = TextEncoding.GetBytes(_body);
                out.write(bodyBytes);
            }
        } catch (FileNotFoundException e) {
            String msg = ctx.getResources().getString(R.string.mg_error_salva_file);
            throw new Exception(msg + " [" + _filePath + "]");
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Picks the unit by threshold, and DecimalFormat uses the default locale's separators. For
     * example, 1023 gives "1023 Bytes", while 1536 gives 1536/1024.0 = 1.5, shown as "1,50 KBytes"
     * or "1.50 KBytes". A nonexistent file has length 0 and gives "0 Bytes".
     */
    public static String getSizeFile(File fileName) {

        DecimalFormat decimal = new DecimalFormat("###,##0.00");
        Long lengthInBytes = fileName.length();
        String ret;
        if (lengthInBytes < 1024) {
            ret = lengthInBytes.toString() + " Bytes";
        } else if (lengthInBytes >= 1024 && lengthInBytes < 1024 * 1024) {
            ret = decimal.format(lengthInBytes / 1024.0) + " KBytes";
        } else {
            ret = decimal.format(lengthInBytes / (1024.0 * 1024.0)) + " MBytes";
        }
        return ret;
    }

    /**
     * Each entry is written as "yyyy-MM-dd HH:mm:ss - riga" plus a newline, in the device's local
     * time. Because the write appends, the log only grows.
     */
    @SuppressLint("SimpleDateFormat")
    public static void addLog(Context ctx, String riga) throws Exception {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String s = sdf.format(cal.getTime()) + " - " + riga + "\n";
        byte[] b = TextEncoding.GetBytes(s);
        salvaBytesLog(ctx, b);
    }


    /**
     * Returns the whole log decoded as one string, or "" when the log file does not exist yet.
     */
    public static String getLog(Context ctx) throws Exception {
        String ret = "";
        Byte[] dati = getBytesFileLog(ctx);

        if (dati != null) {
            byte[] buffer = convertToArrayPrimitive(dati);
            ret = TextEncoding.GetString(buffer);
        }
        return (ret);
    }

    /**
     * Unboxes element by element, so the result has the same length and order as the input.
     */
    public static byte[] convertToArrayPrimitive(Byte[] byteArray) {
        byte[] ret = new byte[byteArray.length];

        for (int x = 0; x < ret.length; x++) {
            ret[x] = byteArray[x];
        }

        return ret;
    }

    public static void salvaDati(Context ctx, DatiContainer dati) throws Exception {
        byte[] datiByte = SerializeUtil.Serialize(dati);
        FileHelper.salvaDatiBytes(ctx, datiByte);
    }

    /**
     * When no data file exists, the caller gets a default DatiContainer instead of null. A stored
     * object of another type fails at the cast with ClassCastException.
     */
    public static DatiContainer getDati(Context ctx) throws Exception {
        DatiContainer dati = new DatiContainer();

        Byte[] datiByte = FileHelper.getDatiBytes(ctx);
        if (datiByte != null) {
            byte[] buffer = FileHelper.convertToArrayPrimitive(datiByte);
            dati = (DatiContainer) SerializeUtil.Deserialize(buffer);

            //Se questi campi sono nulli li setto a stringa vuota
            if (dati.TestoInEditing == null) dati.TestoInEditing = "";
            if (dati.TestoOriginale == null) dati.TestoOriginale = "";
            if (dati.PathFileAssoluto == null) dati.PathFileAssoluto = "";
        }
        return (dati);
    }


    /*    PRIVATE    */

    private static Byte[] getDatiBytes(Context ctx) throws Exception {
        // A null result means the data file is absent, while an empty array means it exists with
        // no bytes.
        Byte[] ret = null;
        FileInputStream in = null;
        try {
            in = ctx.openFileInput(FileHelper.getFileDati(ctx));
            ret = FileHelper.leggiByteStream(in);

            in.close();

        } catch (FileNotFoundException e) {
            //nulla..il file non esiste pazienza
        } catch (Exception e) {
            // The FileNotFoundException catch has to come before this one because it is a
            // subclass. Only the missing-file case is absorbed; every other failure reaches the
            // caller.
            throw e;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return ret;
    }

    private static void salvaBytesLog(Context ctx, byte[] bytes) throws IOException {
        FileOutputStream fileOut = null;
        try {
            // MODE_APPEND creates the log if it is absent and otherwise adds to its end.
            fileOut = ctx.openFileOutput(FileHelper.getFileLog(ctx), Context.MODE_APPEND);
            fileOut.write(bytes);
        } finally {
            if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (IOException e) {
                }
            }
        }
    }


    private static void salvaDatiBytes(Context ctx, byte[] bytes) throws IOException {
        FileOutputStream fileOut = null;
        try {
            // MODE_PRIVATE truncates, so each save fully replaces the previous data.
            fileOut = ctx.openFileOutput(FileHelper.getFileDati(ctx), Context.MODE_PRIVATE);
            fileOut.write(bytes);
        } finally {
            if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (IOException e) {
                }
            }
        }
    }


    private static Byte[] getBytesFileLog(Context ctx) throws Exception {
        Byte[] ret = null;
        FileInputStream in = null;
        try {
            in = ctx.openFileInput(FileHelper.getFileLog(ctx));
            ret = FileHelper.leggiByteStream(in);

            in.close();

        } catch (FileNotFoundException e) {
            //nulla..il file non esiste pazienza
        } catch (Exception e) {
            throw e;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return ret;
    }


    /**
     * Every space is replaced, so an app name such as "My App" gives "My_App.log".
     */
    private static String getFileLog(Context ctx) {
        String app = ctx.getResources().getString(R.string.app_name);
        app = app.replace(' ', '_');
        return app + ".log";
    }


    private static String getFileDati(Context ctx) {
        String app = ctx.getResources().getString(R.string.app_name);
        app = app.replace(' ', '_');
        return app + ".dat";
    }


    /**
     * Reads one byte per call until read returns -1, boxing each byte into the list. An empty
     * stream yields a zero-length array, never null.
     */
    private static Byte[] leggiByteStream(FileInputStream in) throws IOException {
        List<Byte> array = new ArrayList<>();

        int ch;

        while (true) {
            ch = in.read();
            if (ch == -1) {
                break;
            }

            // The cast keeps the low 8 bits, so a read value of 200 is stored as -56.
            array.add((byte) ch);
        }

        Byte[] ret = new Byte[array.size()];
        array.toArray(ret);
        return ret;
    }

}
