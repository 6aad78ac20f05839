/*
 * Passes the load-predictions response to the fragment given at construction. The received string
 * goes unchanged to cargarPronosticos.
 */
package s42.proyectos.mundialfutbolfree.callback;

import s42.proyectos.mundialfutbolfree.FU_PronosticosFechasFragment;
import s42.proyectos.mundialfutbolfree.conexion.DataCallback;

public class FU_PronosticosCallBack implements DataCallback {
    FU_PronosticosFechasFragment _fragment;

    public FU_PronosticosCallBack(FU_PronosticosFechasFragment fragment) {
        _fragment = fragment;
    }

    @Override
    public void callback(String data) {
        _fragment.cargarPronosticos(data);
    }
}
