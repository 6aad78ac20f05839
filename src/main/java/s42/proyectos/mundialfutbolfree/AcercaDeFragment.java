/*
 * Registers an email address from the about screen. The button handler checks and normalises the
 * typed text, then callUrl shows the progress bar and starts the request through ConexionHTTP with
 * this fragment as the DataCallback. callback hides the bar and reports the outcome in a toast.
 * The three view fields are filled in onCreateView and read later by the click handlers and by
 * callback, so a request can only start once the view exists.
 */
package s42.proyectos.mundialfutbolfree;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.IOException;

import s42.proyectos.mundialfutbolfree.conexion.ConexionHTTP;
import s42.proyectos.mundialfutbolfree.conexion.DataCallback;
import s42.proyectos.mundialfutbolfree.lib.Analytics;
import s42.proyectos.mundialfutbolfree.lib.URLs;
import s42.proyectos.mundialfutbolfree.lib.Utils;

/**
 * About screen. It sends the typed email to the registration URL and confirms once the request
 * succeeds, or says that it failed.
 */
public class AcercaDeFragment extends Fragment implements DataCallback {
    /**
     * Shown while a registration request is in flight; it is hidden in callback, or in callUrl
     * when starting the request throws.
     */
    ProgressBar pb;
    EditText txtEmail;
    ImageView logos42;

    public AcercaDeFragment() {
    }

    /**
     * Passing this makes the reply arrive in callback. If getWebData throws IOException, no reply
     * is expected, so the bar is hidden here instead.
     */
    private void callUrl(String email) {
        try {
            pb.setVisibility(View.VISIBLE);
            ConexionHTTP.getWebData(this.getContext(), URLs.getUrlRegistros42(email), this);
        } catch (IOException e) {
            pb.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters from the container are not applied to
        // the root view.
        View v = inflater.inflate(R.layout.acercade_fragment, null);
        Analytics.LogEvent(this.getActivity(), "AcercaDeFragment");
        pb = (ProgressBar) v.findViewById(R.id.progressBar);
        txtEmail = (EditText) v.findViewById(R.id.txtEmailRegistro);
        logos42 = (ImageView) v.findViewById(R.id.logos42);
        logos42.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Utils.abrirURL(getActivity(), "http://developer.example");
            }
        });

        Button btnRegistrar = (Button) v.findViewById(R.id.btnRegistrar);
        btnRegistrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!txtEmail.getText().toString().trim().equals("")) {
                    String email = txtEmail.getText().toString().trim().toLowerCase();
                    callUrl(email);
                } else {
                    String msg = getResources().getString(R.string.acercaNoEmail);
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();

                }
            }
        });

        return v;
    }

    @Override
    public void callback(String data) {
        // The reply can arrive after the screen is left; it is dropped then.
        if (!isAdded()) {
            return;
        }
        pb.setVisibility(View.GONE);
        // The success message is the default, and only the failure branch below replaces it.
        String msg = getResources().getString(R.string.acercaRegistro);
        // A null or empty reply, or one containing "Exception", is a failed request: the email
        // stays and the user is told it failed.
        if (data == null || data.equals("") || data.indexOf("Exception") >= 0) {
            msg = getResources().getString(R.string.login_error);
        } else {
            // Once the field is cleared after success, another tap on the button shows the
            // no-email toast instead of sending the same address again.
            txtEmail.setText("");
        }
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
    }
}
