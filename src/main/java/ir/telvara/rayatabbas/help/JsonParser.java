package ir.telvara.rayatabbas.help;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class JsonParser {

	/**
	 * Fetches url over HTTP and parses the body as one JSON object. Any failure is logged and
	 * gives null, so callers see it as a null object.
	 */
	public JSONObject getJSONFromUrl(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url)
					.openConnection();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), "UTF-8"));
			StringBuilder body = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				body.append(line).append('\n');
			}
			reader.close();
			connection.disconnect();
			return new JSONObject(body.toString());
		} catch (Exception e) {
			Log.e("JsonParser", "Error fetching " + url + ": " + e);
			return null;
		}
	}
}
