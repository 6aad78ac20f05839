package s42.proyectos.mundialfutbolfree.conexion;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP GET of a text body. getWebData runs the request on its own thread and hands the body to the
 * callback on the main thread; a failed request hands over the exception's text instead, which
 * contains "Exception".
 */
public class ConexionHTTP {

    /**
     * Throws before starting when the address is not a URL, or when context is given and the
     * device has no connected network. context may be null.
     */
    public static void getWebData(Context context, String url, final DataCallback cb) throws IOException {
        final URL u = new URL(url);
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo red = cm.getActiveNetworkInfo();
            if (red == null || !red.isConnected()) {
                throw new IOException("Sin conexión a internet");
            }
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String data;
                try {
                    data = leer(u);
                } catch (Exception e) {
                    data = e.toString();
                }
                final String respuesta = data;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.callback(respuesta);
                    }
                });
            }
        }).start();
    }

    public static String getWebDataSync(Context context, String url) throws IOException {
        return leer(new URL(url));
    }

    private static String leer(URL url) throws IOException {
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        try {
            InputStream in = con.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            con.disconnect();
        }
    }
}
