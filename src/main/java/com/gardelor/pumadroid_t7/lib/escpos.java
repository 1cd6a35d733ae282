/*
 * Builds ESC/POS printer command streams as byte arrays without touching any device. Calls are
 * chained, for example Cmd("init"), Mode, Print, Feed, then Cut, and the final array is sent to a
 * printer in one write. Every builder goes through append, which copies into a fresh array instead
 * of changing its input. Most builders that receive an invalid or zero argument return the input
 * unchanged or as a copy, so a chain continues without that command.
 */
package com.gardelor.pumadroid_t7.lib;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/*
        ESC/POS command builders; each method returns the given buffer with the command bytes appended.
*/
public class escpos {
    /**
     * A null destination counts as empty. An empty source returns destination itself, and a null
     * source returns null rather than destination.
     */
    public static byte[] append(byte[] destination, byte... source) {
        if (source == null) return null;
        if (source.length <= 0) return destination;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            if (destination != null) bos.write(destination);
            for (byte data : source) {
                bos.write(data);
            }
            bos.flush();
        } catch (IOException e) {
            return destination;
        }
        return bos.toByteArray();
    }

    public static byte[] BarcodeHeight (byte[] data, byte barcodeHeight) {
        // A height of 0 means "leave unchanged". The height byte is read as unsigned by the
        // printer, so heights 128-255 are passed as negative Java bytes.
        if (barcodeHeight == 0) return data;
        return append(data,(byte)0x1d,(byte)0x68, barcodeHeight);
    }

    public static byte[] Barcode (byte[] data, int barcodeType, int barcodeLength, byte... barcodeBytes) {
        // Copies data first so a new array comes back even when no branch matches; an unsupported
        // type, or a negative length for types 65-73, returns that copy with no barcode command.
        byte[] barcodeData = append(null,data);
        // types 0-6: NUL terminated data
        if (barcodeType >= 0 && barcodeType <= 6) {
            barcodeData = append(barcodeData, (byte)0x1d, (byte)0x6b, (byte)barcodeType);
            barcodeData = append(barcodeData, barcodeBytes);
            barcodeData = append(barcodeData,(byte)0x00);
        }
        // types 65-73: length given before data
        if ((barcodeType >= 65 && barcodeType <= 73) && barcodeLength >= 0) {
            // barcodeLength is sent as one byte and is not checked against barcodeBytes.length.
            barcodeData = append(barcodeData, (byte)0x1d, (byte)0x6b, (byte)barcodeType, (byte)barcodeLength);
            barcodeData = append(barcodeData, barcodeBytes);
        }
        return barcodeData;
    }

    public static byte[] BarcodeEAN13 (byte[] data, boolean addCheckSum, byte... barcodeBytes) {
        // Accepts only 12 or 13 digits. With addCheckSum the length-prefixed type 0x43 form is
        // used, otherwise the NUL-terminated type 2 form.
        if ((barcodeBytes.length == 12) || (barcodeBytes.length == 13)) {
            return addCheckSum
                    ? Barcode(data,0x43,barcodeBytes.length,barcodeBytes)
                    : Barcode(data,0x02,barcodeBytes.length,barcodeBytes);
        } else {
            return data;
        }
    }

    public static byte[] QRCode (byte[] data, String qrCode, boolean modelA, int qrSize) {
        // An empty string or a module size outside 1-16 returns data unchanged.
        if (qrCode.isEmpty() || qrSize < 1 || qrSize > 16) return data;
        byte[] feedData = append(null,data);
        byte modA;
        if (modelA) {
            modA = 49;
        } else {
            modA = 50;
        }
        byte[] startData;
        try {
            startData = qrCode.getBytes("UTF-8");
        } catch (Exception e) {
            return data;
        }
        // The store length counts the three bytes cn, fn and m plus the data, split into low and
        // high bytes. For example, 300 data bytes give 303, so pl is 47 and ph is 1.
        int storageLenght = startData.length + 3;
        int pl = storageLenght % 256;
        int ph = storageLenght / 256;
        // The GS ( k functions are sent in the order the printer needs: select model (49 model 1,
        // 50 model 2), set module size, set error-correction level 48, store the data, then print
        // the stored symbol.
        feedData = append(feedData,(byte)0x1d, (byte)0x28, (byte)0x6b, (byte)4,(byte)0,(byte)49,(byte)65, modA, (byte)0);
        feedData = append(feedData,(byte)0x1d, (byte)0x28, (byte)0x6b, (byte)3,(byte)0,(byte)49,(byte)67, (byte)qrSize);
        feedData = append(feedData,(byte)0x1d, (byte)0x28, (byte)0x6b, (byte)3,(byte)0,(byte)49,(byte)69, (byte)48);
        byte[] qrData = new byte[8 + startData.length];
        byte[] qrPreData = new byte[]{0x1d, 0x28, 0x6b, (byte)pl, (byte)ph, (byte)49, (byte)80, (byte)48};
        System.arraycopy(qrPreData,0,qrData,0,qrPreData.length);
        System.arraycopy(startData,0,qrData,qrPreData.length,startData.length);
        feedData = append(feedData, qrData);
        feedData = append(feedData,(byte)0x1d, (byte)0x28, (byte)0x6b, (byte)3,(byte)0,(byte)49,(byte)81, (byte)48);
        return feedData;
    }

    /**
     * With lineLen > 0, the text is cut or space-padded to exactly lineLen characters and no ESC a
     * command is sent. Center padding alternates sides by length parity: "ab" with lineLen 5
     * becomes "ab ", then " ab ", then " ab  ".
     */
    public static byte[] Print (byte[] data, String msg, int alignText, int lineLen, boolean cr) {
        // alignText (0,1,2), lineLen > 0 ise sabit sutun kullan
        if (alignText < 0 || alignText > 2) return data;
        byte[] feedData = append(null, data);
        if (lineLen > 0) {
            if (msg.length() > lineLen) msg = msg.substring(0, lineLen);
            while (msg.length() < lineLen) {
                switch (alignText) {
                    case 0: // Left
                        msg = msg + " ";
                        break;
                    case 1: // Center
                        msg = msg.length() % 2 == 0 ? msg + " " : " " + msg;
                        break;
                    case 2: // Right
                        msg = " " + msg;
                        break;
                    default:
                        break;
                }
            }
        } else
            feedData = append(feedData, (byte)0x1b, (byte)0x61, (byte)alignText);
        if (msg.length() > 0)
            feedData = append(feedData, msg.getBytes());
        if (cr)
            feedData = append(feedData, (byte)0x0a);
        return feedData;
    }

    public static byte[] Cmd (byte[] data, String internalCmd) {
        // Any name other than an exact "init" or "tr", including null, returns a copy of data with
        // nothing appended.
        if ("".equals(internalCmd)) return data;
        byte[] feedData = append(null, data);

        if ("init".equals(internalCmd))
            feedData = append(feedData, (byte)0x1b,(byte)0x40,(byte)0x1b,(byte)0x53); // printer init
        if ("tr".equals(internalCmd))
            feedData = append(feedData, (byte)0x1b,(byte)0x1d,(byte)0x74,(byte)0x45); // Turkish code page

        return feedData;
    }

    public static byte[] Feed (byte[] data, byte lineFeedCount, boolean reverse) {
        // A count of 0 appends nothing. ESC e feeds backward and ESC d feeds forward, and the
        // count byte is sent as given.
        if (lineFeedCount == 0) return data;
        if (reverse)
            return append(data, (byte)0x1b, (byte)0x65, lineFeedCount);
        else
            return append(data, (byte)0x1b, (byte)0x64, lineFeedCount);
    }

    public static byte[] Cut (byte[] data, boolean partialCut, boolean priorFeed) {
        // Selects the GS V form. With priorFeed, m is 65 (full) or 66 (partial) followed by n 0,
        // so the paper is fed to the cutting position first. Without it, m is 0 for a full cut or
        // 1 for a partial cut.
        if (partialCut)
            if (priorFeed)
                return append(data,(byte)0x1d, (byte)0x56, (byte)0x42, (byte)0);
            else
                return append(data,(byte)0x1d, (byte)0x56, (byte)1);
        else
            if (priorFeed)
                return append(data,(byte)0x1d, (byte)0x56, (byte)0x41, (byte)0);
            else
                return append(data,(byte)0x1d, (byte)0x56, (byte)0);
    }

    /*

        ACTIVE FONT MODE (0X1B,0X21,n)

        bit0 : Font Select 0:Font A 12x24  1:Font B 9x17
        bit1 : No Assignment
        bit2 : No Assignment
        bit3 : Bold Print 0: No 1:On
        bit4 : Double Height 0: Normal 1:2xheight
        bit5 : Double Width 0:Normal 1:2xwidth
        bit6 : No Assignment
        bit7 : bInverted

     */

    public static byte[] Mode (byte[] data, boolean fontA, boolean bBold, boolean aDoubleH, boolean aDoubleW, boolean bInverted) {
        // The ESC ! bit string is built from bit 0 upward by prepending, so it ends up ordered
        // bit7 to bit0. For example, font A with bold and double height gives "00011000" = 0x18.
        String firstByte = fontA ? "0" : "1";
        firstByte = "00"+firstByte;
        firstByte = bBold ? "1"+firstByte : "0"+firstByte;
        firstByte = aDoubleH ? "1"+firstByte : "0"+firstByte;
        firstByte = aDoubleW ? "1"+firstByte : "0"+firstByte;
        firstByte = "0"+firstByte;
        firstByte = bInverted ? "1"+firstByte : "0"+firstByte;
        return append(data, (byte)0x1b, (byte)0x21, (byte) Integer.parseInt(firstByte, 2));
    }

    public static byte[] PrintBitmap (byte[] data, Bitmap bitmap)  {
        if (bitmap == null) return data;

        byte[] imgData = null;
        // ESC * mode 33 takes the width as nL and nH bytes: 300 pixels become 44 and 1.
        byte[] commandType = new byte[] { (byte)0x1b,(byte)0x2a,(byte)0x21,
                (byte)(bitmap.getWidth() % 256),
                (byte)(bitmap.getWidth() / 256) };
        // one band of 24 pixel rows per line, 3 bytes per column
        for (int y = 0; y < ((bitmap.getHeight()/24)+1); y++) {
            imgData = append(imgData,commandType);
            for (int x = 0; x < bitmap.getWidth(); x++) {
                byte[] colByte = new byte[] {0x00,0x00,0x00};
                for (int imgHeightBit = 0; imgHeightBit < 24; imgHeightBit++) {
                    int heightIx = y * 24 + imgHeightBit;
                    if (heightIx < bitmap.getHeight()) {
                        int pixel = bitmap.getPixel(x, heightIx);
                        // A pixel is printed when alpha > 127 and R+G+B < 384, meaning its average
                        // channel is below 128. Row imgHeightBit lands in byte imgHeightBit/8 at
                        // mask 0x80 >> (imgHeightBit%8), so row 10 sets 0x20 in the second byte.
                        // += acts as OR here because each bit is added at most once.
                        if (Color.alpha(pixel) > 127 && Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 384)
                            colByte[imgHeightBit/8] += (byte)(0x80 >> (imgHeightBit % 8));
                    }
                }
                imgData = append(imgData,colByte);
            }
            // CR LF closes the band so the next band starts on a new line.
            imgData = append(imgData,(byte)0x0d, (byte)0x0a);
        }

        return append(data,imgData);
    }

}
