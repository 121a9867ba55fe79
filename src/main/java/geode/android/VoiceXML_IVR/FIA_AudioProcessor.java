package geode.android.VoiceXML_IVR;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

/**
 * Fetches the files that a document names by http into the app's external ("SD") storage.
 */
public class FIA_AudioProcessor {
	/**
	 * Downloads src (http://... or www....) to a file ending in ext and returns its path. A copy
	 * younger than maxage seconds is used again without a download. Null when the download fails.
	 */
	public static String ProcessHTTP(String src, int maxage, String ext) {
		String url = JUtilities.strstrCase(src, "www.", 0) == 0 ? "http://" + src : src;
		File file = new File(Interpret.me.getExternalFilesDir(null), url.replaceAll("[^A-Za-z0-9.]", "_") + ext);
		if(file.exists() && System.currentTimeMillis() - file.lastModified() < maxage * 1000L)
			return file.getPath();
		try {
			Interpret.copy(new URL(url).openStream(), new FileOutputStream(file));
			return file.getPath();
		} catch(Exception e) {
			JUtilities.Log(1, "ProcessHTTP: unable to download " + url + ": " + e);
			return null;
		}
	}
}
