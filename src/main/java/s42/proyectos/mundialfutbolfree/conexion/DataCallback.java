/*
 * Single-method contract through which a request hands back its response text.
 */
package s42.proyectos.mundialfutbolfree.conexion;

public interface DataCallback {

    void callback(String data);

}
