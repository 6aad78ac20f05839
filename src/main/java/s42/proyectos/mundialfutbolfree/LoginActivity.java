/*
 * Lets a user sign up with a name and e-mail or, when UsuarioCache already holds a name, shows
 * that name with a sign-out button instead. Sign-up trims both fields and sends them through
 * ConexionHTTP.getWebData. The reply arrives in callback on the main thread, which stores id, name
 * and e-mail in UsuarioCache and closes the screen.
 */
package s42.proyectos.mundialfutbolfree;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import org.json.JSONObject;

import s42.proyectos.mundialfutbolfree.conexion.ConexionHTTP;
import s42.proyectos.mundialfutbolfree.conexion.DataCallback;
import s42.proyectos.mundialfutbolfree.lib.Analytics;
import s42.proyectos.mundialfutbolfree.lib.URLs;
import s42.proyectos.mundialfutbolfree.lib.UsuarioCache;

/**
 * Sign-up with name and e-mail; a signed-up user sees the name and can sign out.
 */
public class LoginActivity extends AppCompatActivity implements DataCallback {
    EditText txtNombre;
    EditText txtEmail;
    ProgressBar pb;
    UsuarioCache usuario;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Analytics.LogEvent(this, "LoginActivity");

        usuario = new UsuarioCache(this);
        txtNombre = (EditText) findViewById(R.id.txtNombre);
        txtEmail = (EditText) findViewById(R.id.txtEmail);
        pb = (ProgressBar) findViewById(R.id.progressBar);
        Button btnRegistrar = (Button) findViewById(R.id.btnRegistrar);
        Button btnCerrarSesion = (Button) findViewById(R.id.btnCerrarSesion);
        TextView lblUsuario = (TextView) findViewById(R.id.lblUsuario);

        // A stored name is what counts as signed in; the form and the name label with sign-out are
        // shown as opposite halves.
        boolean conUsuario = usuario.getNombre() != null;
        int formulario = conUsuario ? View.GONE : View.VISIBLE;
        txtNombre.setVisibility(formulario);
        txtEmail.setVisibility(formulario);
        btnRegistrar.setVisibility(formulario);
        lblUsuario.setVisibility(conUsuario ? View.VISIBLE : View.GONE);
        btnCerrarSesion.setVisibility(conUsuario ? View.VISIBLE : View.GONE);
        lblUsuario.setText(usuario.getNombre());

        btnRegistrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nombre = txtNombre.getText().toString().trim();
                String email = txtEmail.getText().toString().trim().toLowerCase();
                // Checked after trim, so a field of only spaces counts as empty.
                if (nombre.equals("") || email.equals("")) {
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.login_campos_vacios), Toast.LENGTH_LONG).show();
                } else {
                    try {
                        pb.setVisibility(View.VISIBLE);
                        // Passing this activity as context makes getWebData check the network
                        // first; the reply comes back later in callback.
                        ConexionHTTP.getWebData(LoginActivity.this, URLs.getUrlRegistroFacebook(nombre, email, "", ""), LoginActivity.this);
                    } catch (IOException e) {
                        // This exception is thrown before any request starts, so callback never
                        // runs and the bar has to be hidden here.
                        pb.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            }
        });

        btnCerrarSesion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signs out through UsuarioCache, then closes the screen.
                usuario.cerrarSession();
                finish();
            }
        });
    }

    /**
     * The reply is {"id_participante": .., "nombre_participante": .., "correo": ..}.
     */
    @Override
    public void callback(String data) {
        // Hidden first, so the bar goes away on success and on error alike.
        pb.setVisibility(View.GONE);
        try {
            // A failed request hands over the exception's text, which is not JSON, so parsing
            // throws and the error toast shows; a reply missing any of the three keys also ends
            // there.
            JSONObject json = new JSONObject(data.trim());
            usuario.setId(json.getString("id_participante"));
            usuario.setNombre(json.getString("nombre_participante"));
            usuario.setEmail(json.getString("correo"));
            finish();
        } catch (Exception e) {
            Toast.makeText(this, getResources().getString(R.string.login_error), Toast.LENGTH_LONG).show();
        }
    }
}
