/*
 * YaziciStandIn: a stand-in for the ESC/POS network printer (TCP 9100), for runs and tests.
 * The app connects, writes the receipt bytes and closes without reading (server-protocol.md §5).
 * Each connection's bytes go to a new numbered file in the given folder: fis-00001.bin, fis-00002.bin, ...
 */
package stubs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

public class YaziciStandIn {

	public static final int PORT = 9100;

	private final File dir;
	private ServerSocket sunucu;

	public YaziciStandIn(File dir) {
		this.dir = dir;
	}

	public void start(String host) throws IOException {
		dir.mkdirs();
		sunucu = SunucuStandIn.dinle(host, PORT, "YaziciStandIn", this::yaz);
	}

	public void stop() {
		try {
			if (sunucu != null) sunucu.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private void yaz(Socket s) {
		try (Socket soket = s; InputStream in = soket.getInputStream()) {
			soket.setSoTimeout(60000);
			byte[] b = in.readAllBytes();
			Files.write(yeniDosya().toPath(), b);
		} catch (IOException e) {
			System.err.println("YaziciStandIn: " + e);
		}
	}

	/** The next unused numbered file name in dir. */
	private synchronized File yeniDosya() throws IOException {
		for (int i = 1;; i++) {
			File f = new File(dir, String.format("fis-%05d.bin", i));
			if (f.createNewFile()) return f;
		}
	}
}
