/*
 * Builds request URLs for the news feed, menu, registration, ranking and prediction services.
 * Language comes from getLenguaje, and payloads go through Utils.base64encode. The prediction and
 * Facebook requests first wrap their fields in a one-element JSON array.
 */
package s42.proyectos.mundialfutbolfree.lib;

import android.util.Log;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class URLs {

	// URL JuneCup
	private static final String dominio = "liga.deportes.example";

	/**
	 * getLenguaje returns only one of the three codes tested, so one feed URL is always chosen.
	 */
	public static String getNoticiasTumblr() {
		String lang = getLenguaje();
		String url_dominio = "";

		if (lang.equals("es")) {
			url_dominio = "http://noticias-es.example/api/read/json";
		}
        if (lang.equals("en")) {
			url_dominio = "http://noticias-en.example/api/read/json";
        }
        if (lang.equals("pt")) {
			url_dominio = "http://noticias-pt.example/api/read/json";
        }

		return url_dominio;
	}

	public static String getMenu() {
        String lang = getLenguaje();
        String url_menu = "http://" + dominio + "/api/json?tipo=ligas&idioma=" + lang;
		return url_menu;
	}

	/**
	 * Email, platform and app name are each base64 encoded into e, p1 and p2.
	 */
	public static String getUrlRegistros42(String email) {

        String s = Utils.base64encode(email);
		String plataforma = Utils.base64encode("android");
		String app = Utils.base64encode("JuneCup");

		String url = "http://empresa.example/registro/ws_registro.php?e=" + s + "&p1=" + plataforma + "&p2=" + app;

		return url;
	}

	/**
	 * favoritos must be non-null, and an empty string omits p2. URLEncoder escapes any "+", "/" or
	 * "=" in the encoded text.
	 */
	public static String getUrlRegistroGCM(String deviceID, String favoritos) {
		String fav = "";
		if (!favoritos.equals("")) {
			fav = "&p2=" + URLEncoder.encode(Utils.base64encode(favoritos));
		}

		String plataforma = "&p3=" + Utils.base64encode("android");

		String url =
		"http://deportes.example/api/v1/registro.php?q=RegistroPush&p1=" +
		URLEncoder.encode(Utils.base64encode(deviceID))+ fav + plataforma;


		return url;
	}

	/**
	 * Both the JSON and its encoding are trimmed before going into info.
	 */
	public static String getUrlGuardarPronosticos(String json) {
		String url = "http://" + dominio + "/api/pronosticos/guardar?info=" +
		Utils.base64encode(json.trim()).trim();

		return url;
	}

	public static String getUrlRanking(String id_liga, int cantidad, int skip) {
		String url = "http://" + dominio + "/api/ranking?id_liga=" + id_liga +
		"&cantidad=" + cantidad + "&skip=" + skip;

		return url;
	}

	/**
	 * For ids 12 and 15 this sends [{"id_participante":…,"id_liga":…,"id_calendario":"12,15"}].
	 * put failures are swallowed, and newlines are stripped before encoding.
	 */
	public static String getUrlPronosticosUsuarios(String id_usuario, String id_liga, ArrayList<String> id_juegos) {
		JSONArray json = new JSONArray();

		JSONObject manJson = new JSONObject();
        String arr_juegos = "";
        for (String s : id_juegos) {
            arr_juegos = arr_juegos + s + ",";
        }
        // The comma after the last id is dropped; with no ids the value stays empty.
        if (!arr_juegos.isEmpty()) arr_juegos = arr_juegos.substring(0, arr_juegos.length()-1);
        try {
            manJson.put("id_participante", id_usuario);
            manJson.put("id_liga", id_liga);
            manJson.put("id_calendario", arr_juegos);
        } catch (Exception e) {}
        json.put(manJson);

		String url = "http://" + dominio + "/api/pronosticos?info=" +
		Utils.base64encode(json.toString().trim().replaceAll("\n", "")).trim();

		return url;
	}

	/**
	 * clave and ciudad always go as empty strings. org.json's put drops a key whose value is null,
	 * so null arguments are left out. The URL is logged under "JSON".
	 */
	public static String getUrlRegistroFacebook(String nombre, String email, String sexo, String idFacebook) {
		JSONArray json = new JSONArray();
		JSONObject manJson = new JSONObject();
        try {
            manJson.put("nombre_participante", nombre);
            manJson.put("correo", email);
            manJson.put("clave", "");
            manJson.put("id_facebook", idFacebook);
            manJson.put("sexo", sexo);
            manJson.put("ciudad", "");
        } catch (Exception e) {
		}
		json.put(manJson);
		String url = "http://" + dominio + "/api/participantes?info=" +
		Utils.base64encode(json.toString().trim()).trim();

        Log.d("JSON",url);

		return url.trim();
	}

	/**
	 * getDisplayLanguage names the language in the device's own locale, giving "español" or
	 * "português". Any other language falls back to "en".
	 */
	public static String getLenguaje() {
        String x;
		x = Locale.getDefault().getDisplayLanguage();
		if (x.equals("español")) {
            x = "es";
		} else {
			if (x.equals("português")) {
				x = "pt";
			} else {
				x = "en";
			}
		}
		return x;
	}
}
