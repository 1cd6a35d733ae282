/*
 * Exchanges length-prefixed UTF-8 strings over a socket using a handshake. sendString writes an
 * aes-encrypted header "PUMA Data.Length=<byte count>", waits for an acknowledgement, then writes
 * the raw payload. receiveString mirrors this: it decrypts the header, replies +OK and reads
 * exactly that many bytes. receiveList parses such a payload as a JSON array whose last element
 * tags the command and item count. Both sides must use the same key string and follow the same
 * order of calls.
 */
package com.gardelor.pumadroid_t7.lib;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;

import org.json.JSONArray;

public class etc_nettools {
    public static void sendString (Socket socket, String data) throws Throwable {
        byte[] dataEncoded;
        byte[] dataLen;
        byte[] dataBuf;
        dataEncoded = data.getBytes("UTF-8");
        // The length counts UTF-8 bytes, not characters: "çay" gives 4.
        dataLen = aes.encrypt("PUMA Data.Length=" + dataEncoded.length, "AES_KEY_PLACEHOLDER").getBytes("UTF-8");

        OutputStream sOut = socket.getOutputStream();
        InputStream sIn = socket.getInputStream();

        sOut.write(dataLen);
        dataBuf = new byte[100];
        // A single read of up to 100 bytes is taken as the whole reply; "+OK" or "+Tamam" is
        // accepted, while anything else or end of stream throws.
        int readCount = sIn.read(dataBuf);
        if (readCount <= 0) throw new Exception();
        String onayGiris = new String(dataBuf, "UTF-8").substring(0, readCount);
        if (!onayGiris.equals("+OK") && !onayGiris.equals("+Tamam")) throw new Exception();
        sOut.write(dataEncoded);
    }

    public static String receiveString (Socket socket) throws Throwable {
        String dataEncoded = "";
        byte[] dataDecoded;
        byte[] dataBuf;
        InputStream sIn = socket.getInputStream();
        OutputStream sOut = socket.getOutputStream();

        dataBuf = new byte[100];
        // The header must arrive within one read of at most 100 bytes. substring(17) skips the
        // 17-character prefix "PUMA Data.Length=", and parseInt throws on anything that is not a
        // number.
        int readCount = sIn.read(dataBuf);
        if (readCount <= 0) throw new Exception();
        dataDecoded = new String(dataBuf, "UTF-8").substring(0, readCount).getBytes("UTF-8");
        dataEncoded = aes.decrypt(new String(dataDecoded, "UTF-8"), "AES_KEY_PLACEHOLDER");
        if (!dataEncoded.startsWith("PUMA Data.Length=")) throw new Exception();
        int iDataLength = Integer.parseInt(dataEncoded.substring(17));
        // a length past 100 MB is refused before the buffer is allocated: no reply is that long
        if (iDataLength <= 0 || iDataLength > 100 * 1024 * 1024) throw new Exception();
        sOut.write("+OK".getBytes("UTF-8"));
        // One spare byte is allocated; only the first iDataLength bytes are decoded.
        dataDecoded = new byte[iDataLength + 1];
        int totCount = 0;
        int rErrCount = 0;
        while (totCount < iDataLength) {
            int numToRead = iDataLength - totCount;
            // Reads in chunks of at most 1000 bytes. A read returning 0 or -1 counts as an error,
            // and 11 errors in a row, such as at end of stream, throw; any successful read resets
            // the count.
            if (numToRead >= 1000) {
                readCount = sIn.read(dataDecoded, totCount, 1000);
            } else {
                readCount = sIn.read(dataDecoded, totCount, numToRead);
            }
            if (readCount > 0) {
                totCount += readCount;
                rErrCount = 0;
            } else {
                rErrCount++;
                if (rErrCount > 10) throw new Exception();
            }
        }

        if (totCount == iDataLength) {
            dataEncoded = new String(dataDecoded, 0, iDataLength, "UTF-8");
        } else {
            dataEncoded = "";
        }
        return dataEncoded;
    }

    /**
     * A payload starting with sErrCmd returns null before any JSON parsing. Otherwise the last
     * element must equal sExpectCmd, ":" and the count of items before it. For example,
     * ["a","b","LIST:2"] with "LIST" returns [a, b], and a mismatch returns null. An empty array
     * throws at get(-1).
     */
    public static ArrayList<String> receiveList(Socket socket, String sExpectCmd, String sErrCmd) throws Throwable {
        String jSon = receiveString(socket);
        if (jSon.startsWith(sErrCmd)) { return null; }
        JSONArray jsonArray = new JSONArray(jSon);
        ArrayList<String> listdata = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) listdata.add(jsonArray.getString(i).toString());
        // last element must be "<expected command>:<item count>"
        String cmdno = listdata.get(listdata.size() - 1).toString();
        if (!cmdno.equals(sExpectCmd + ":" + (listdata.size() - 1))) { return null; }
        listdata.remove(listdata.size() - 1);
        return listdata;
    }
}
