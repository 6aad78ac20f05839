/*
 * Base for the activity tests: each test gets a new Servidor, stopped afterwards, and arrancar
 * starts MainActivity with two served leagues. The helpers wait for a fragment class in the main
 * container, tap drawer rows or pick toolbar screens and wait for the result, read row texts, and
 * search Robolectric's log.
 */
package s42.proyectos.mundialfutbolfree;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Shared setup: the test server and MainActivity started with two served leagues. */
abstract class ConApp {
    Servidor servidor;
    ActivityController<MainActivity> control;
    MainActivity main;
    /**
     * The drawer list; set by arrancar, null before.
     */
    ListView lst;

    @Before
    public void iniciar() throws Exception {
        // Runs before any subclass @Before, so subclasses can set replies on it.
        servidor = new Servidor();
    }

    @After
    public void detener() {
        servidor.detener();
    }

    void arrancar() {
        servidor.responder("liga.deportes.example/api/json",
                "[" + MainActivityTest.liga("1", "Copa de Junio") + "," + MainActivityTest.liga("2", "Liga B") + "]");
        // setup() takes the activity through create, start, resume and visible.
        control = Robolectric.buildActivity(MainActivity.class).setup();
        main = control.get();
        lst = main.findViewById(R.id.lstNV);
        // Returns once any fragment fills containerView, not a particular one.
        Servidor.esperar(() -> fragmento() != null);
    }

    Fragment fragmento() {
        return main.getSupportFragmentManager().findFragmentById(R.id.containerView);
    }

    <T extends Fragment> T esperar(Class<T> clase) {
        Servidor.esperar(() -> clase.isInstance(fragmento()));
        return clase.cast(fragmento());
    }

    /** Taps drawer row i and waits for what it opens. */
    <T extends Fragment> T clic(int i, Class<T> clase) {
        // Clearing the log first lets registrado see only what this tap logged.
        ShadowLog.clear();
        lst.performItemClick(lst.getAdapter().getView(i, null, lst), i, i);
        return esperar(clase);
    }

    /** Picks toolbar screen i (logs cleared first) and waits for its list to fill. */
    <T extends Fragment> T pantalla(int i, Class<T> clase) {
        ShadowLog.clear();
        ((Spinner) main.findViewById(R.id.spinner_nav)).setSelection(i);
        T f = esperar(clase);
        Servidor.esperar(() -> adaptador(f) != null);
        return f;
    }

    static Object adaptador(Fragment f) {
        View v = f.getView().findViewById(R.id.lst);
        // A screen whose lst is neither a ListView nor a RecyclerView makes this cast throw
        // ClassCastException.
        return v instanceof ListView ? ((ListView) v).getAdapter() : ((RecyclerView) v).getAdapter();
    }

    /** Lays a RecyclerView out so that it makes its rows. */
    static RecyclerView disponer(RecyclerView rv) {
        // A RecyclerView makes rows only when measured and laid out; an exact 480 by 4000 pixels
        // leaves room for many rows.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        return rv;
    }

    static String texto(View fila, int id) {
        return ((TextView) fila.findViewById(id)).getText().toString();
    }

    String fila(int i) {
        // Builds a fresh view for row i rather than reading a laid-out child, so rows off screen
        // work too.
        return texto(lst.getAdapter().getView(i, null, lst), R.id.mnu_titulo);
    }

    /** Whether a line logged under tag contains texto. */
    static boolean registrado(String tag, String texto) {
        // Matches a substring of the message, at any log level.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(texto));
    }
}
